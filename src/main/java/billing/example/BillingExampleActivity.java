package billing.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.BillingListener;
import app.billing.BillingManager;

import java.util.HashMap;

/**
 * The host's part of using the billing library: configure it with the app's id and key,
 * initialise it, and buy a paycode with the button; each answer is shown with its text.
 */
public class BillingExampleActivity extends Activity implements BillingListener {
    static final String APP_ID = "300000000001";
    static final String APP_KEY = "EXAMPLEKEY0001";
    static final String PAYCODE = "30000000000101";
    TextView answers;
    Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BillingManager.getInstance().requestPurchase(BillingExampleActivity.this, PAYCODE, 1, false,
                            BillingExampleActivity.this);
                } catch (Exception e) {
                    answers.append(e.getMessage() + "\n");
                }
            }
        });
        answers = new TextView(this);
        layout.addView(buy);
        layout.addView(answers);
        setContentView(layout);
        BillingManager.getInstance().setAppInfo(APP_ID, APP_KEY);
        BillingManager.getInstance().initBilling(this, this);
    }

    private void show(String step, int code) {
        answers.append(step + " " + code + ": " + BillingManager.getErrorMessage(code) + "\n");
    }

    @Override
    public void onInitFinish(int code) {
        show("init", code);
    }

    @Override
    public void onBillingFinish(int code, HashMap extraInfo) {
        show("purchase", code);
    }

    @Override
    public void onQueryFinish(int code, HashMap extraInfo) {
        show("query", code);
    }

    @Override
    public void onBeforeApply() {
    }

    @Override
    public void onAfterApply() {
    }
}
