/*
 * Sends one verification SMS through the SMS SDK and returns the response's Code string to the
 * caller. Each call builds a new profile and client with the compatible HTTP client type. It then
 * fills a SendSmsRequest with the phone, signature, one of two templates and the code as JSON
 * template parameters. Network or service errors from getAcsResponse come out as ClientException
 * instead of a code.
 */
package com.melnorio.yunxiaozhi.utilities;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;

/**
 * 阿里云短信验证码：type 1 注册，type 2 找回密码，返回接口的 Code（"OK"、"isv.BUSINESS_LIMIT_CONTROL" 等）
 */
public class SendMessageUtils {
    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    private static final String SIGN_NAME = "YOUR_SIGN_NAME";
    private static final String SMS_HOST = "https://dysmsapi.aliyuncs.com";

    public static String sendMessage(String phone, String code, int type) throws ClientException {
        // The region is fixed, and the key pair comes from the constants above.
        DefaultProfile profile = DefaultProfile.getProfile("cn-hangzhou", ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        HttpClientConfig clientConfig = HttpClientConfig.getDefault();
        clientConfig.setClientType(HttpClientType.Compatible);
        profile.setHttpClientConfig(clientConfig);
        IAcsClient client = new DefaultAcsClient(profile);

        // The protocol and endpoint below come from whatever address NetworkUtils.host gives for
        // the default host.
        String host = NetworkUtils.host(SMS_HOST);
        SendSmsRequest request = new SendSmsRequest();
        request.setSysProtocol(host.startsWith("https") ? ProtocolType.HTTPS : ProtocolType.HTTP);
        request.setSysEndpoint(host.substring(host.indexOf("//") + 2));
        request.setPhoneNumbers(phone);
        request.setSignName(SIGN_NAME);
        // Only type 1 picks the register template. Any other value, not just 2, picks the reset
        // template.
        request.setTemplateCode(type == 1 ? "SMS_REGISTER" : "SMS_RESET");
        // The code is inserted as-is: code 123456 gives {"code":"123456"}.
        request.setTemplateParam("{\"code\":\"" + code + "\"}");
        SendSmsResponse response = client.getAcsResponse(request);
        return response.getCode();
    }
}
