package com.elnorex.phonelocation.help;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.util.DatabaseUtils;

/**
 * Where a phone number is registered, from the number-prefix table of the asset database phone.db.
 */
public class AddressLookup {

    private static final String DB_NAME = "phone.db";

    /**
     * The province, city, area code and carrier of the number's 7-digit prefix, from phone.db in this app's database
     * folder (copied from the assets on first use; packageName is not read). Fields are null for an unknown prefix.
     */
    public static NumberAddressBean getNumberAddress(String phone, String packageName) {
        DatabaseUtils.copyDatabase(MyApplication.appContext, DB_NAME);
        String path = MyApplication.appContext.getDatabasePath(DB_NAME).getPath();
        NumberAddressBean bean = new NumberAddressBean();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try (Cursor cursor = db.rawQuery("SELECT province, city, area_code, card_type FROM number_prefix WHERE prefix = ?",
                new String[]{phone.length() > 7 ? phone.substring(0, 7) : phone})) {
            if (cursor.moveToFirst()) {
                bean.setProvince(cursor.getString(0));
                bean.setCity(cursor.getString(1));
                bean.setArea(cursor.getString(2));
                bean.setType(cursor.getString(3));
            }
        } finally {
            db.close();
        }
        return bean;
    }
}
