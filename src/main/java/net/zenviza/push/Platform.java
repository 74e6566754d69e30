package net.zenviza.push;

/**
 * Each value maps to one provider class in PushFactory.create.
 */
public enum Platform {
    Xg, // 信鸽
    Mi, // 小米
    Hw,  // 华为
}
