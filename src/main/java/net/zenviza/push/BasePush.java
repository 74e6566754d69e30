/*
 * Base for push providers, which register with their service and return a token; each instance
 * gets a logger named after its runtime subclass.
 */
package net.zenviza.push;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePush {
    protected Logger log;
    public BasePush(){
        log = LoggerFactory.getLogger(getClass());
    }
    public abstract void register(Context context);
    public abstract String getToken(Context context);
}
