/*
 * Encodes the ring and vibrate settings plus three fixed flags as a six-character suffix for the
 * push token. For example, ring on and vibrate on gives "_11010".
 */
package net.zenviza.push;

class StatusBits {
    //铃声状态
    private int ringStatus;
    //震动状态
    private int vibrateStatus;
    // 格式: "_" + 铃声位 + 震动位 + 三个固定位
    public StatusBits(boolean ringStatus, boolean vibrateStatus){
        this.ringStatus = toBit(ringStatus);
        this.vibrateStatus = toBit(vibrateStatus);

        // The last three digits are always 0, 1, 0, whatever the inputs.
        flagC = 0;
        flagD = 1;
        flagE = 0;
    }

    private int flagC;
    private int flagD;
    private int flagE;

    @Override
    public String toString() {
        return "_" + ringStatus + vibrateStatus + flagC + flagD + flagE;
    }

    /**
     * true becomes 1 and false becomes 0, so each position in toString is a single digit.
     */
    private int toBit(boolean flag){
        return flag ? 1 : 0;
    }
}
