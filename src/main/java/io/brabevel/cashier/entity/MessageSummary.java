/*
 * Pairs the count of unread merchant messages with the most recent message, as a plain holder with
 * setters and a printable form.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 消息综合实体类
 */
public class MessageSummary implements Serializable {

    //未读商家消息数量
    private int messageCount;

    //最后一条商家消息
    private Message lastMessage;

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String toString() {
        // Nests lastMessage's own toString, or prints null when no message is set.
        return "Info{" +
                "messageCount='" + messageCount + '\'' +
                ", lastMessage=" + lastMessage +
                '}';
    }
}
