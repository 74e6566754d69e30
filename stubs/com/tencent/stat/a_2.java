// Stand-in for the Tencent MTA analytics SDK (its start failure), which is not served here.
package com.tencent.stat;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
