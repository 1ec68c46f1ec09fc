/*
 * Fills task notification templates and sends messages through the platform message queue over
 * five channels: inner message, SMS, mail, WeChat and DingTalk. replaceContent substitutes
 * {title}, {time} and {assign} from a task. Each send2X method first checks that the
 * comma-separated notifyType names its own channel and that receivers is not empty. The SMS, mail,
 * WeChat and DingTalk senders resolve receiver ids to employee attribute maps through
 * IPartyEmployeeService and read that channel's address from each map, while the inner sender
 * queues the ids as given. Mail bodies are also filled per recipient by genMail and replaceVars.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.common.constant.EmployeeVar;
import com.lc.ibps.components.mail.model.Mail;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务通知操作类
 */
public class BpmSystemMgsUtil {
	private final static Logger logger = LoggerFactory.getLogger(BpmSystemMgsUtil.class);

	/**
	 * Blank content returns "" and a null task returns the content unchanged. Substitution uses
	 * regex replaceAll, so Matcher.quoteReplacement keeps a "$" or "\" in the subject or in names
	 * from being read as a group reference.
	 */
	public static String replaceContent(BpmTaskPo task, String content) {

		if (StringUtil.isBlank(content))
			return "";

		if (task == null)
			return content;

		if (content.contains("{title}"))
			content = content.replaceAll("\\{title\\}", Matcher.quoteReplacement(task.getSubject()));

		if (content.contains("{time}")) {
			// The task's creation time is rendered through DateFormatUtil before it is
			// substituted.
			String strTime = DateFormatUtil.formatDateTime(task.getCreateTime());
			content = content.replaceAll("\\{time\\}", strTime);
		}
		if (content.contains("{assign}")) {

			// The beans and the repository lookup are fetched only when the template actually
			// contains {assign}.
			BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
			BpmIdentityExtractService bpmIdentityExtractService = AppUtil.getBean(BpmIdentityExtractService.class);
			List<BpmIdentity> identities = bpmTaskRepository.findIdentitysByTask(task.getId());
			// The task's stored identities pass through the extract service, and the names of the
			// identities it returns are joined.
			List<BpmIdentity> extIdentities = bpmIdentityExtractService.extractBpmIdentity(identities);

			String assign = "Unknow";

			StringBuilder builder = new StringBuilder();
			for (BpmIdentity extIdentity : extIdentities) {
				builder.append(extIdentity.getName()).append(",");
			}
			// For example, names A and B build "A,B,", and the trailing comma is cut to give
			// "A,B". With no identities the text becomes "Unknow".
			if (builder.length() > 0) {
				builder.setLength(builder.length() - 1);
			} else {
				builder.append(assign);
			}
			content = content.replaceAll("\\{assign\\}", Matcher.quoteReplacement(builder.toString()));
		}

		return content;
	}

	/**
	 * Queues an inner message to the receiver ids themselves, with sender "-1"/"System" and
	 * plain-text content; no employee lookup is done.
	 */
	public static void send2JMS(String subject, String content, List<String> receivers, String notifyType) {
		if (StringUtil.isBlank(notifyType))
			return;

		if (BeanUtils.isEmpty(receivers))
			return;

		// The channel must match a split token exactly, with no trimming, so "sms, inner" does not
		// enable the inner channel because its token is " inner".
		String[] aryType = notifyType.split(",");
		if (!Lists.newArrayList(aryType).contains(MessageType.INNER.value())) {
            return;
        }
		MessageQueueProductorUtil.send("-1", "System", MessageType.INNER.value(), receivers, null, subject, content,
				ContentType.PLAIN.name(), null,null, true);
	}

	public static void send2SMS(String subject, String content, List<String> receivers, String notifyType) {
		if (StringUtil.isBlank(notifyType))
			return;

		if (BeanUtils.isEmpty(receivers))
			return;

		String[] aryType = notifyType.split(",");
		if (!Lists.newArrayList(aryType).contains(MessageType.SMS.value())) {
            return;
        }

		// The transfer call returns a map whose values are per-employee attribute maps keyed by
		// EmployeeVar keys.
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transfer(idKeyVo);

		if (userResult.isSuccess() && BeanUtils.isNotEmpty(userResult.getData())) {
			Map<String, Map<String, String>> userIdMap = userResult.getData();
			List<String> mobiles = new ArrayList<String>();
			for(Map<String, String> userMap : userIdMap.values()) {
				String mobile = userMap.get(EmployeeVar.MOBILE.getKey());
				String fullname = userMap.get(EmployeeVar.NAME.getKey());

				// Employees without a mobile number are logged and skipped. If none have one,
				// nothing is sent.
				if(StringUtil.isNotBlank(mobile)){
					mobiles.add(mobile);
				} else {
					logger.warn("{}'s mobile is empty.", fullname);
				}
			}

			// Every collected mobile number goes into a single send call with the same plain
			// content.
			if(BeanUtils.isNotEmpty(mobiles)) {
				MessageQueueProductorUtil.send("-1", "System", MessageType.SMS.value(), mobiles, null, subject, content,
						ContentType.PLAIN.name(), null,null, true);
			}
		} else {
			// When the lookup fails or returns no data, the cause is logged, or the message if the
			// cause is blank, and nothing is sent.
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
		}
	}
	
	/**
	 * 邮件
	 * 
	 * @param subject
	 * @param content
	 * @param receivers
	 * @param notifyType(短信,邮件,微信,钉钉,系统)
	 */
	public static void send2Mail(String subject, String content, List<String> receivers, String notifyType) {

		if (StringUtil.isBlank(notifyType))
			return;

		if (BeanUtils.isEmpty(receivers))
			return;

		String[] aryType = notifyType.split(",");
		if (!Lists.newArrayList(aryType).contains(MessageType.MAIL.value())) {
            return;
        }

		// Mail is sent one recipient at a time because genMail personalises each body with that
		// recipient's name.
		Mail mail = null;
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transfer(idKeyVo);

		if (userResult.isSuccess() && BeanUtils.isNotEmpty(userResult.getData())) {
			Map<String, Map<String, String>> userIdMap = userResult.getData();
			List<String> emails = new ArrayList<String>();
			for(Map<String, String> userMap : userIdMap.values()) {
				String email = userMap.get(EmployeeVar.MAIL.getKey());
				String fullname = userMap.get(EmployeeVar.NAME.getKey());
				// genMail returns null for a blank address, so a null mail here means the employee
				// has no email. The "#" link, the "1" remaining time and the null vars are fixed
				// fill-ins for the template placeholders.
				mail = genMail(email, fullname, content, subject, "#", "1", null);

				if(BeanUtils.isNotEmpty(mail)){
					// The single-element list is cleared and reused for each recipient. The body
					// is sent as HTML because genMail inserts an anchor tag.
					emails.clear();
					emails.add(email);
					MessageQueueProductorUtil.send("-1", "System", MessageType.MAIL.value(), emails, null, subject,
							mail.getContent(), ContentType.HTML.name(), null,null, true);
				} else {
					logger.warn("{}'s email is empty.", fullname);
				}
			}
		} else {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
		}
	}

	public static void send2Wechat(String subject, String content, List<String> receivers, String notifyType) {
		if (StringUtil.isBlank(notifyType))
			return;

		if (BeanUtils.isEmpty(receivers))
			return;

		String[] aryType = notifyType.split(",");
		if (!Lists.newArrayList(aryType).contains(MessageType.WECHAT.value())) {
            return;
        }

		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transfer(idKeyVo);

		// As with mail, each WeChat account gets its own send. The content type and the extra type
		// argument both come from the WeChat message type.
		if (userResult.isSuccess() && BeanUtils.isNotEmpty(userResult.getData())) {
			Map<String, Map<String, String>> userIdMap = userResult.getData();
			List<String> wechats = new ArrayList<String>();
			for(Map<String, String> userMap : userIdMap.values()) {
				String wechat = userMap.get(EmployeeVar.WECHAT.getKey());
				String fullname = userMap.get(EmployeeVar.NAME.getKey());
				if (BeanUtils.isNotEmpty(wechat)) {
					wechats.clear();
					wechats.add(wechat);
					MessageQueueProductorUtil.send("-1", "System", MessageType.WECHAT.value(), wechats, null, subject,
							content, ContentType.getByMessageType(MessageType.WECHAT.value()).name(), MessageType.WECHAT.value(),null,true);
				} else {
					logger.warn("{}'s wcAccount is empty.", fullname);
				}
			}
		} else {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
		}
	}
	
	public static void send2DingTalk(String subject, String content, List<String> receivers, String notifyType){
		if (StringUtil.isBlank(notifyType))
			return;

		if (BeanUtils.isEmpty(receivers))
			return;

		String[] aryType = notifyType.split(",");
		if (!Lists.newArrayList(aryType).contains(MessageType.DINGTALK.value())) {
            return;
        }
		
		IdKeyVo idKeyVo = new IdKeyVo(receivers);
		IPartyEmployeeService partyEmployeeService = AppUtil.getBean(IPartyEmployeeService.class);
		// This lookup calls transferWithAttr instead of transfer, and the DingTalk account key is
		// read from its result.
		APIResult<Map<String, Map<String, String>>> userResult = partyEmployeeService.transferWithAttr(idKeyVo);
		if (userResult.isSuccess() && BeanUtils.isNotEmpty(userResult.getData())) {
			Map<String, Map<String, String>> userIdMap = userResult.getData();
			List<String> dingTalks = new ArrayList<String>();
			for(Map<String, String> userMap : userIdMap.values()) {
				String dingTalk = userMap.get(EmployeeVar.DING_TALK.getKey());
				String fullname = userMap.get(EmployeeVar.NAME.getKey());
				if (BeanUtils.isNotEmpty(dingTalk)) {
					dingTalks.clear();
					dingTalks.add(dingTalk);
					MessageQueueProductorUtil.send("-1", "System", MessageType.DINGTALK.value(), dingTalks, null, subject,
							content, ContentType.getByMessageType(MessageType.DINGTALK.value()).name(), MessageType.DINGTALK.value(),null,true);
				} else {
					logger.warn("{}'s ddAccount is empty.", fullname);
				}
			}
		} else {
			logger.warn(StringUtil.isBlank(userResult.getCause()) ? userResult.getMessage() : userResult.getCause());
		}
	}

	/**
	 * Returns null when the address is blank; callers use that null to skip the recipient.
	 */
	private static Mail genMail(String reAddr, String fullname, String mailContent, String title, String url, String time, Map<String, Object> vars) {
		if (StringUtil.isBlank(reAddr))
			return null;

		String jumpUrl = StringUtil.build("<a href='", url, "'>", title, "</a>");
		// String.replace is literal, so names and titles need no quoting here. The ${跳转地址}
		// placeholder becomes an anchor that points to url and shows title.
		mailContent = mailContent.replace("${收件人}", fullname).replace("${发件人}", "系统邮件").replace("${跳转地址}", jumpUrl)
				.replace("${剩余时间}", time).replace("${事项名称}", title);
		mailContent = replaceVars(mailContent, vars);
		Mail mailModel = new Mail();
		mailModel.setSubject(title);
		mailModel.setReceiverAddresses(reAddr);
		mailModel.setContent(mailContent);
		mailModel.setSendDate(new Date());
		return mailModel;
	}

	/**
	 * Each entry with key k replaces every "${k}" with the value's toString. For example, {days=3}
	 * turns "${days}" into "3". Entries with empty values leave their placeholder in place, and
	 * empty or null vars return the content unchanged.
	 */
	private static String replaceVars(String content, final Map<String, Object> vars) {
		if (BeanUtils.isEmpty(vars)) {
            return content;
        }

		for (Map.Entry<String, Object> entry : vars.entrySet()) {
			String hold = StringUtil.build("${", entry.getKey(), "}");
			if (BeanUtils.isNotEmpty(entry.getValue())) {
                content = content.replace(hold, entry.getValue().toString());
            }
		}
		return content;
	}
}
