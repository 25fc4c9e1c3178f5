/*
 * Wraps one timeline entry as its message plus the recommended cars, both filled from the server
 * reply and exposed only through getters. Message alone has a setter, for status, so a screen can
 * mark an item read locally without asking the server again.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 消息流实体: one timeline item (data.items of listTimeLineEasemob.json), a message and the cars
 * it recommends. It goes into a Bundle, so Message is Serializable too, and the cars' Bitmap
 * fields must be null then.
 */
public class MessageFlowModel implements Serializable {

    private static final long serialVersionUID = 4718393365187246001L;
    private Message message;
    private List<CarModel> cars;

    public Message getMessage() {
        return message;
    }

    public List<CarModel> getCars() {
        return cars;
    }

    /**
     * 消息内容. type is one of TLCommenConstant.MESSAGE_TYPE_*; status 0 is unread, 1 read.
     */
    public static class Message implements Serializable {

        private static final long serialVersionUID = -2386421839870514117L;
        private String id;
        private String type;
        private int status;
        private String message;
        /** 显示时间, already formatted by the server **/
        private String displayTime;
        /** 消息时间 "yyyy-MM-dd HH:mm:ss", formatted by TLCommenUtil.getMessageTimeString **/
        private String displayDate;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The only field changed after parsing; callers pass 1 to mark the item read.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public String getDisplayDate() {
            return displayDate;
        }
    }
}
