package com.gardera.daxin.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.openim.android.sdk.models.UserInfo;

/**
 * Reads the phone's address book (needs READ_CONTACTS).
 */
public final class ContactQueryUtils {

    private ContactQueryUtils() {
    }

    /**
     * One entry per distinct phone number, in name order: userID is the contact's id, nickname its
     * display name (the number when it has none), and remark and phoneNumber the number with
     * spaces, dashes, dots and brackets taken out. Empty when the address book cannot be read.
     */
    public static List<UserInfo> getAllContacts(Context context) {
        List<UserInfo> contacts = new ArrayList<>();
        Set<String> seenNumbers = new HashSet<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            if (cursor == null) {
                return contacts;
            }
            int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (cursor.moveToNext()) {
                String number = normalizeNumber(numberIndex >= 0 ? cursor.getString(numberIndex) : null);
                if (TextUtils.isEmpty(number) || !seenNumbers.add(number)) {
                    continue;
                }
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                UserInfo info = new UserInfo();
                info.setUserID(idIndex >= 0 ? cursor.getString(idIndex) : null);
                info.setNickname(TextUtils.isEmpty(name) ? number : name);
                info.setRemark(number);
                info.setPhoneNumber(number);
                contacts.add(info);
            }
        } catch (RuntimeException e) {
            // A missing provider or a revoked permission reads as an empty address book.
            LogUtil.e(LogUtil.IM, "读取通讯录失败: " + e);
        }
        return contacts;
    }

    /** Keeps the digits and a leading "+": "+63 912-345 (678)" gives "+63912345678". */
    private static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && builder.length() == 0)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
