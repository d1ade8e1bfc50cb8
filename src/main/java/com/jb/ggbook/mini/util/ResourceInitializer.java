/*
 * Fills an R-style class at runtime: each public field of every public nested class of cls is set
 * to the resource id that package name gives for the field's name, with the nested class's simple
 * name as the resource type.
 */
package com.jb.ggbook.mini.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceInitializer {

    //按资源包名查找真实的资源id，写入cls各内部类的同名静态字段
    public static void initResources(Context context, Class cls, String name) {
        Log.i("lil", "RTool.initR:" + name + "-" + cls.getName());
        int count = 0;
        //使用反射赋值每个具体的资源对象
        long beginTime = System.currentTimeMillis();
        Class[] classes = cls.getClasses();
        for ( Class cls2: classes) {
            String simpleName = cls2.getSimpleName();
            for(Field field2:cls2.getFields()){
                try {
                    //获得该资源在指定包中的真正id值
                    String strF2 = field2.getName();
                    // getIdentifier returns 0 when nothing matches, so such a field becomes 0 and
                    // is still counted; a field icon in nested class drawable is looked up as
                    // drawable/icon.
                    int outVal = context.getResources().getIdentifier(strF2,
                            simpleName, name);
                    field2.set(cls2, outVal);
                    count++;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("lil", "RTool.initR finish:count-"+count+ "ClassCount-"+classes.length
                +" time-"+(System.currentTimeMillis()-beginTime));
    }

}
