/*
 * Resolves Android resource ids by type and name for the running app's package. Each typed getter
 * passes its resource type to getIdByName. getIdByName queries both Resources.getIdentifier and
 * reflection over the generated R class and picks one result. A resource found by neither yields
 * -1, with log lines naming the type and name.
 */
package com.fendedex.library;

import android.content.Context;

import com.xlhd.basecommon.utils.CommonLog;

public class MCHInflaterUtils {

    public static final String TAG = "MCHInflaterUtils";

    /**
     * The type strings passed here serve both as getIdentifier's defType and as the R nested-class
     * name matched by reflection.
     */
    public static int getDrawable(Context context, String drawableid_str) {
        return getIdByName(context, "drawable", drawableid_str);
    }

    public static int getControl(Context context, String id_str) {
        return getIdByName(context, "id", id_str);
    }

    public static int getColor(Context context, String id_str) {
        return getIdByName(context, "color", id_str);
    }

    public static int getLayout(Context context, String id_str) {
        return getIdByName(context, "layout", id_str);
    }

    public static int getXML(Context context, String id_str) {
        return getIdByName(context, "xml", id_str);
    }

    // 优先使用getIdentifier的结果，无效时使用反射结果
    public static int getIdByName(Context context, String className, String name) {
        // Both lookups always run. When getIdentifier gives 0 or 1 the reflection result is used
        // instead, e.g. r2 = 0 and r1 = 0x7f080001 returns r1, and if r1 is 0 too the result is
        // -1. Any other r2 is returned as is.
        int r = -1;
        int r1 = getIdByName1(context, className, name);
        int r2 = getIdByName2(context, className, name);
        if (r2 == 0 || r2 == 1) {
            r = r1;
            if (r == 0) {
                try {
                    CommonLog.e(TAG, "找不到的资源文件 className:" + className);
                    CommonLog.e(TAG, "找不到的资源文件 name:" + name);
                    CommonLog.e(TAG, "存在SDK找不到的资源文件");
                    return -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

        } else {
            r = r2;
        }
        return r;
    }

    /**
     * 通过反射
     */
    public static int getIdByName1(Context context, String className,
                                   String name) {
        // Loads <package>.R and picks the nested class whose name after "$" equals the type, e.g.
        // R$drawable for "drawable", then reads the named static int field. Any failure, including
        // a missing class or field, leaves 0.
        Class r = null;
        int id = 0;
        try {
            r = Class.forName(context.getPackageName() + ".R");

            Class[] classes = r.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            // If no nested class matches, id stays 0.
            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            System.out.println("getIdByName1 ClassNotFoundException");
        } catch (IllegalArgumentException e) {
            System.out.println("getIdByName1 IllegalArgumentException");
        } catch (SecurityException e) {
            System.out.println("getIdByName1 SecurityException");
        } catch (IllegalAccessException e) {
            System.out.println("getIdByName1 IllegalAccessException");
        } catch (NoSuchFieldException e) {
            System.out.println("getIdByName1 NoSuchFieldException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 通过资源名找到资源id
     */
    public static int getIdByName2(Context context, String className, String name) {
        // getIdentifier returns 0 when no such resource exists, and exceptions also leave 0.
        int identifier = 0;
        try {
            identifier = context.getResources().getIdentifier(name, className, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return identifier;
    }

}
