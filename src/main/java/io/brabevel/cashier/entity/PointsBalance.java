/*
 * Holds a user's points figures (available, frozen and historical) as strings read through getters
 * only. MeFragment shows the available figure on its points item.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

public class PointsBalance implements Serializable {

    //用户ID
    private String userId;
    //可用积分
    private String availablePoints;
    //冻结积分
    private String frozenPoints;
    //历史积分
    private String historyPoints;

    public String getUserId() {
        return userId;
    }

    /**
     * Returned as stored text with no number parsing, so any formatting comes from the data
     * source.
     */
    public String getAvailablePoints() {
        return availablePoints;
    }

    public String getFrozenPoints() {
        return frozenPoints;
    }

    public String getHistoryPoints() {
        return historyPoints;
    }

    @Override
    public String toString() {
        return "Banlance{" +
                "userId='" + userId + '\'' +
                ", availablePoints='" + availablePoints + '\'' +
                ", frozenPoints='" + frozenPoints + '\'' +
                ", historyPoints='" + historyPoints + '\'' +
                '}';
    }
}
