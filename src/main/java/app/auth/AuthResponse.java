/*
 * Holds the fields of an authorization reply from a billing server and fills them from the reply's
 * XML text. parse2 walks the reply with a pull parser and sends each recognised start tag's text
 * to its setter. When it meets PaycodeInfo, it cuts that fragment out of the raw string, keeps it,
 * and passes it to parseItemList, which reads it again with a DOM parser into a BillingResult of
 * display items. The getters and the isXxx checks are meant to be read after parse2 has run, since
 * most fields stay null or at their defaults until then.
 */
package app.auth;

import app.billing2.BillingResult;
import app.payment.ui.DialogStyle;
import app.xmlmsg.BaseResponse;
import billing.sdk.BillingLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthResponse extends BaseResponse {
	private BillingResult paycodeInfo = null;
	private String sessionId;
	private String feeRemind;
	private String checkId;
	private String checkCode;
	private String payPassStatus;
	private String multiSubs;
	private String randNum;
	private String dynamicQuest;
	private String orderId3;

	/**
	 * Stays "0", which isSmsCodeSwitchOn treats as off, unless the reply carries an SmsCodeSwitch
	 * element.
	 */
	private String smsCodeSwitch = "0";
	private String respMd5 = "";
	/**
	 * The PaycodeInfo fragment exactly as cut from the raw reply, including its own opening and
	 * closing tags.
	 */
	private String paycodeInfoXml = "";
	private String promptMsg = "";

	public String getOnderValidDate() {
		return onderValidDate;
	}

	public void setOnderValidDate(String onderValidDate) {
		this.onderValidDate = onderValidDate;
	}

	private String onderValidDate = "";

	/**
	 * Starts empty and setTradeId never replaces it with null, so callers always get a non-null
	 * string.
	 */
	private String tradeId = "";
	private String promptUrl = "";

	/**
	 * Builds a BillingResult from a PaycodeInfo fragment by reading three element names anywhere
	 * under the root: type sets the result code, mobile sets the ticket, and each Item adds one
	 * display entry. Parser setup errors, parse errors and I/O errors are thrown to the caller.
	 */
	private BillingResult parseItemList(String dataMessage) throws IOException, ParserConfigurationException, SAXException  {
		
		String id1 = null,id="";
		String value="",value1="";
		 BillingResult ires = new BillingResult();
         Element root1 = null;
         NodeList itemlist = null;
         String str1 = dataMessage;
         ByteArrayInputStream ii = new ByteArrayInputStream(str1.getBytes());
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Do not resolve external entities from the server response
         try {
             factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
             factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (ParserConfigurationException e) {
             // If the factory rejects either feature, entity-reference expansion is switched off
             // instead.
             factory.setExpandEntityReferences(false);
         }
         DocumentBuilder builder = factory.newDocumentBuilder();
         
          Document document = builder.parse(ii);
         root1 = document.getDocumentElement();  
		itemlist = root1.getElementsByTagName("type");


		// Each type element overwrites the result code, so the last one wins. Its id must be a
		// decimal integer, or a NumberFormatException is thrown; for example, id="0" gives result
		// code 0.
		for (int ii1 = 0; ii1 < itemlist.getLength(); ii1++) {
			Element typEle = (Element) itemlist.item(ii1);
			id = typEle.getAttribute("id"); 
			ires.setResultCode(new Integer(id).intValue());
		}
		itemlist = root1.getElementsByTagName("mobile");

		// As with type, the id of the last mobile element becomes the ticket.
		for (int ii1 = 0; ii1 < itemlist.getLength(); ii1++) {
			Element typEle = (Element) itemlist.item(ii1);
			id1 = typEle.getAttribute("id");
			ires.setTicket(id1);
		}
		
		itemlist = root1.getElementsByTagName("Item");
		
		// For example, <Item id="itemprice" name="Price" value="2.00"/> gives button text
		// "itemprice", title "Price:", message "2.00", the highlight colour value, and the key
		// "Price".
		for (int ii1 = 0; ii1 < itemlist.getLength(); ii1++) {
			
 
			Element typEle = (Element) itemlist.item(ii1);

			id = typEle.getAttribute("id");
			value = typEle.getAttribute("name");
			value1 = typEle.getAttribute("value");
			DialogStyle temp = new DialogStyle();
			temp.buttonText = id;
			temp.titleText = value + ":";
			temp.messageText = value1;
			
			// Only these four ids get the 0xFFff6600 colour value; every other id gets 0xFF000000.
			if (temp.buttonText.equals("totalprice") ||  temp.buttonText.equals("itemcount") ||
					temp.buttonText.equals("itemprice") || temp.buttonText.equals("renttime")) {
				temp.blackTextColor = 0xFFff6600;
			}
			else
			{
				temp.blackTextColor = 0xFF000000;
			}
			
			
			// Entries are keyed and ordered by the name attribute, not by id.
			String idd = value;
			ires.addItem(idd);
			ires.putParam(idd, temp);
			


		}
		return ires;
		
	}
	
	public String getPromptMsg() {
		return promptMsg;
	}

	public String getPromptUrl() {
		return promptUrl;
	}
	public void setRespMd5(String respMd5) {

		this.respMd5 = respMd5;
	}

	public void setPromptMsg(String ss)
	{

		this.promptMsg = ss;
	}
	public void setPromptUrl(String ss)
	{

		this.promptUrl = ss;
	}
	public String getTradeId() {
		return tradeId;
	}

	public String getDynamicQuest() {
		BillingLog.debug(AuthResponse.class.getSimpleName(),"Dynamic Question->"+dynamicQuest);
		return dynamicQuest;
	}

	public void setDynamicQuest(String dynamicQuest) {
		this.dynamicQuest = dynamicQuest;
	}

	public void setTradeId(String tradeId) {
		if (null != tradeId)
			this.tradeId = tradeId;
	}
	/**
	 * Returns false only when the return code is "6", and true for any other code.
	 */
	public Boolean isPromptUrlSix(){
		if(this.getReturnCode().equals("6"))
		return false;
		else return true;
	}
	/**
	 * True only for return code "2" or "6".
	 */
	public Boolean isPromptUrlTwoOrSix(){
		if(this.getReturnCode().equals("2")||this.getReturnCode().equals("6"))
			return true;
			else return false;
		}
	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}
	
	/**
	 * Any value other than "0" counts as on; for example, an empty SmsCodeSwitch element gives ""
	 * and so reads as on.
	 */
	public Boolean isSmsCodeSwitchOn(){
		if(this.getSmsCodeSwitch().equals("0"))
			return false;
		else
			return true;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setFeeRemind(String feeRemind) {
		this.feeRemind = feeRemind;
	}

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public String getPayPassStatus() {
		return payPassStatus;
	}

	public void setPayPassStatus(String payPassStatus) {
		this.payPassStatus = payPassStatus;
	}

	public void setMultiSubs(String multiSubs) {
		this.multiSubs = multiSubs;
	}

	/**
	 * The order id lives in this class's own field, read and written only through these two
	 * overrides.
	 */
	@Override
	public String getOrderId() {
		return orderId3;
	}

	@Override
	public void setOrderId(String orderId) {
		this.orderId3 = orderId;
	}

	public String getSmsCodeSwitch() {
		return smsCodeSwitch;
	}

	public void setSmsCodeSwitch(String smsCodeSwitch) {
		this.smsCodeSwitch = smsCodeSwitch;
	}
	
	public void setPaycodeInfoXml(String ss)
	{
		paycodeInfoXml = ss;
	}
	
	public BillingResult getPaycodeInfo() {
		return paycodeInfo;
	}

	/**
	 * Reads the reply in one forward pass and fills fields in document order, so a repeated tag
	 * leaves its last value. It returns true whenever parsing finishes, and any exception is
	 * rethrown unchanged.
	 */
	@Override
	public boolean parse2(String result) {
		XmlPullParser parser = null;
		String itemlistmsg = "";
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, which is why each comparison calls equals on
				// the literal.
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("ReturnCode".equals(name)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the following next call moves past the element.
						setReturnCode(parser.nextText());
					}
					else if ("SessionID".equals(name)){
						setSessionId(parser.nextText());
					}
					else if ("FeeRemind".equals(name)){
						setFeeRemind(parser.nextText());
					}
					else if ("CheckID".equals(name)){
						setCheckId(parser.nextText());
					}
					else if ("CheckCode".equals(name)){
						setCheckCode(parser.nextText());
					}
					else if ("PayPassStatus".equals(name)){
						setPayPassStatus(parser.nextText());
					}
					else if ("SessionID".equals(name)){
						setSessionId(parser.nextText());
					}
					else if ("MultiSubs".equals(name)){
						setMultiSubs(parser.nextText());
					}
					else if ("OrderID".equals(name)){
						setOrderId(parser.nextText());
					}
					else if ("randNum".equals(name)){
						setRandNum(parser.nextText());
					}
					else if ("DynamicQuest".equals(name)){
						setDynamicQuest(parser.nextText());
					}
					else  if ("SmsCodeSwitch".equals(name)){
						setSmsCodeSwitch(parser.nextText());
					}
					else if ("OnderValidDate".equals(name))
					{
						setOnderValidDate(parser.nextText());
					}
					else if ("TradeID".equals(name))
					{
						setTradeId(parser.nextText());
					}
					else if ("PaycodeInfo".equals(name))
					{
						// Relies on the raw string holding a bare <PaycodeInfo> opening tag and a
						// closing tag. The 14 added is the length of "</PaycodeInfo>", so for
						// "<R><PaycodeInfo>x</PaycodeInfo></R>" the cut runs from index 3 to
						// 3+14+1+14=32, giving "<PaycodeInfo>x</PaycodeInfo>".
						itemlistmsg = result.substring(result.indexOf("<PaycodeInfo>"), (result.indexOf("</PaycodeInfo>") + 14));
						setPaycodeInfoXml(itemlistmsg);
						// Setup and SAX errors are only printed, leaving paycodeInfo as it was.
						// IOException and NumberFormatException go to the outer catch instead.
						try {
							paycodeInfo = parseItemList(itemlistmsg);						
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						}
					}	
					
					else if ("PromptMsg".equals(name)){
						setPromptMsg(parser.nextText());
					}
					else if ("PromptUrl".equals(name)){
						setPromptUrl(parser.nextText());
					}
					
					else if ("RespMd5".equals(name)){
						setRespMd5(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = parser.next();
			}
		} catch (Throwable e) {
			// Any Throwable, including checked parse and I/O exceptions, leaves this method
			// unwrapped.
			throw AuthResponse.<RuntimeException>rethrowUnchecked(e);
		}

		return true;
	}

	// Rethrows the original exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
