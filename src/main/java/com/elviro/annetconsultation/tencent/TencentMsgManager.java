/*
 * Listens to incoming Tencent IM messages once init has registered it. The sender of every message
 * is saved through GroupManager. Messages from the ANNETPUSH peer are also scanned for custom
 * elements, whose bytes are decoded as UTF-8 JSON into a PushBaseBean and added to ImManager's
 * push manager.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.im.ImManager;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * IM 消息处理（登录后开始）：保存发送人的信息；ANNETPUSH 发来的自定义消息是推送（PushBaseBean 的 JSON），存入推送列表
 */
public class TencentMsgManager implements TIMMessageListener {
    private static final TencentMsgManager instance = new TencentMsgManager();

    public static TencentMsgManager getInstance() {
        return instance;
    }

    public void init() {
        // Removing before adding keeps repeated init calls from registering the listener twice.
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            GroupManager.saveSenderInfo(msg);
            if (!"ANNETPUSH".equals(msg.getConversation().getPeer())) continue;
            for (int i = 0; i < msg.getElementCount(); i++) {
                // Other element types in push messages are skipped.
                if (msg.getElement(i) instanceof TIMCustomElem) {
                    String data = new String(((TIMCustomElem) msg.getElement(i)).getData(), StandardCharsets.UTF_8);
                    ImManager.getInstance().getPushManager().addPush(JsonUtil.fromJsonString(data, PushBaseBean.class));
                }
            }
        }
        // Returning false lets later TIM listeners still receive these messages.
        return false;
    }
}
