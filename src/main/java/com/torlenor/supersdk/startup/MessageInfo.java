/*
 * Carries one server message from the command-401 reply to MessageActivity; it is Serializable so
 * it can travel as the Intent extra "key_msginfo".
 */
package com.torlenor.supersdk.startup;

import java.io.Serializable;

/** A message from the SDK server: type 1 notice, 2 update, 3 forced update. */
public class MessageInfo implements Serializable {
    public String type;
    public String key;
    /** 2: shown even when dismissed. */
    public int option;
    public String title;
    public String content;
    /** 0: may be closed, 1: forced. */
    public int level;
    public String packageName;
    public String downloadUrl;
}
