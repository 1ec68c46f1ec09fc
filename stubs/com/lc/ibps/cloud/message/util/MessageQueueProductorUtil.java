/*
 * Stand-in for the IBPS message-queue producer (com.lc.ibps.cloud.message, a separate library of the product
 * that is not served here): it puts each message as JSON on the Redis list "ibps.message.queue" through the
 * RedissonClient bean, where the message server would take it from.
 */
package com.lc.ibps.cloud.message.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.redisson.api.RQueue;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;

/**
 * Sends messages to the message queue.
 */
public class MessageQueueProductorUtil {

	/** The Redis list the messages go to. */
	public static final String QUEUE_NAME = "ibps.message.queue";

	/**
	 * Sends a message whose subject and content the message server makes from the template with these
	 * variables (as {@link #send(String, String, String, List, List, String, String, String, String, Map, boolean)}
	 * with contentReady false).
	 */
	public static void send(String senderId, String senderName, String messageType, List<String> receivers,
			List<String> copyReceivers, String subject, String content, String contentType, String templateKey,
			Map<String, Object> vars) {
		send(senderId, senderName, messageType, receivers, copyReceivers, subject, content, contentType, templateKey, vars, false);
	}

	/**
	 * Puts one message on the queue as JSON: id, sender (id, name), type (MessageType value), receivers (user ids,
	 * or addresses for SMS, mail, WeChat, DingTalk), copy receivers, subject, content, content type, template key,
	 * variables, whether the content is final (contentReady; otherwise it is made from the template), send time.
	 */
	public static void send(String senderId, String senderName, String messageType, List<String> receivers,
			List<String> copyReceivers, String subject, String content, String contentType, String templateKey,
			Map<String, Object> vars, boolean contentReady) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("id", UniqueIdUtil.getId());
		message.put("senderId", senderId);
		message.put("senderName", senderName);
		message.put("type", messageType);
		message.put("receivers", receivers == null ? new ArrayList<String>() : receivers);
		message.put("copyReceivers", copyReceivers == null ? new ArrayList<String>() : copyReceivers);
		message.put("subject", subject);
		message.put("content", content);
		message.put("contentType", contentType);
		message.put("templateKey", templateKey);
		message.put("vars", vars == null ? new LinkedHashMap<String, Object>() : vars);
		message.put("contentReady", contentReady);
		message.put("sendTime", new Date().getTime());
		RQueue<String> queue = AppUtil.getBean(RedissonClient.class).getQueue(QUEUE_NAME, StringCodec.INSTANCE);
		queue.offer(JacksonUtil.toJsonString(message));
	}
}
