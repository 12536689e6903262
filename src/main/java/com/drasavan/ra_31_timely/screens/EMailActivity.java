package com.drasavan.ra_31_timely.screens;

/**
 * メール (type 5)
 * Asks with CustomDialog whether to write to the item's address; OK opens a mail with its
 * subject and message. CustomDialog tells the two by the item's type, so this is the phone
 * screen under the mail item's name.
 */
public class EMailActivity extends TelephoneActivity {
}
