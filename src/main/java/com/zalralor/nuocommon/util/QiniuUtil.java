/*
 * Wraps the Qiniu SDK around one bucket. The static fields read xxuc.properties once, at class
 * load, and build the credentials and region that every method shares. A caller takes a token from
 * getUpToken0 and passes it to upload, which can throw QiniuException; deleteFile reports a
 * failure as false instead.
 */
package com.zalralor.nuocommon.util;

import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

/**
 * 七牛对象存储：空间、密钥与区域的地址取自 xxuc.properties
 */
public class QiniuUtil {

	private static final Prop prop = PropKit.use("xxuc.properties");
	private static final Auth auth = Auth.create(prop.get("qiniuAccessKey"), prop.get("qiniuSecretKey"));
	/**
	 * Both kinds of upload host are set to qiniuUpHost, so every upload goes to that one host.
	 */
	private static final Configuration config = new Configuration(new Region.Builder()
			.srcUpHost(prop.get("qiniuUpHost")).accUpHost(prop.get("qiniuUpHost")).rsHost(prop.get("qiniuRsHost")).build());
	static {
		// This runs after config is built and before any method can run, because static
		// initializers run in source order.
		config.useHttpsDomains = prop.getBoolean("qiniuHttps");
	}

	/**
	 * 上传到 xxuc.properties 中空间的凭证
	 */
	public static String getUpToken0() {
		return auth.uploadToken(prop.get("qiniuBucket"));
	}

	public static void upload(byte[] data, String token, String key) throws QiniuException {
		new UploadManager(config).put(data, key, token);
	}

	/**
	 * 删除空间中的文件
	 * @return 删除成功为 true；文件不存在或删除失败为 false
	 */
	public static boolean deleteFile(String key) {
		try {
			new BucketManager(auth, config).delete(prop.get("qiniuBucket"), key);
			return true;
		} catch (QiniuException e) {
			e.printStackTrace();
			return false;
		}
	}
}
