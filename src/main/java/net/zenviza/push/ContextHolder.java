/*
 * Base class that keeps the Context passed at construction for subclasses such as PushFactory.
 */
package net.zenviza.push;

import android.content.Context;

abstract class ContextHolder {
    protected Context context;
    ContextHolder(Context context) {
        this.context = context;
    }
}
