/*
 * Builds the provider for a Platform and calls its register with the held Context right away, so
 * creating a provider also starts its registration.
 */
package net.zenviza.push;

import android.content.Context;

class PushFactory extends ContextHolder {
    PushFactory(Context context) {
        super(context);
        this.context = context;
    }

    public <T extends BasePush> T create(Platform platform) {
        BasePush push;

        // Any value other than Mi or Hw goes to the default branch and gets XgPushProvider. A null
        // platform throws NullPointerException at the switch.
        switch (platform){
            case Mi:
                push = new net.zenviza.push.mi.MiPushProvider();
                break;
            case Hw:
                push = new net.zenviza.push.hw.HwPush();
                break;
            default:
            case Xg:
                push = new net.zenviza.push.xg.XgPushProvider();
                break;
        }
        push.register(context);
        // Unchecked cast: T is inferred at the call site, and JfbPushManager assigns the result to
        // BasePush.
        return (T) push;
    }

}
