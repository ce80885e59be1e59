/*
 * String key constants for one phone-book entry: name, number, checked flag and mobile flag.
 */
package org.talbevo.freshclub.customizedItems;

public class PhoneBookList {


    public static final String NAME = "Name";
    public static final String NUMBER = "Number";
    public static final String IS_CHECKED = "IsChecked";
    public static final String IS_MOBILE = "IsMobile";

}
