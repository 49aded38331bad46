/*
 * Holds the app's settings as public static fields with compiled defaults, so any class reads them
 * directly as Config.x without an instance. AppController.loadSettings parses config.json into
 * this class with Gson at startup. It keeps only fields marked @Expose and excludes only transient
 * ones, so these static fields are filled in too, each matched to a JSON key through its
 * @SerializedName value. Keys absent from the file leave the default below in place, and fields
 * declared without an initializer stay null until the file supplies them.
 */
package com.app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config {

	/**
	 * Gson reads a JSON true or false here; leaving the key out keeps logging on.
	 */
	@Expose
	@SerializedName(value = "bndfvnjc")
	public static boolean enableLogging = true;

	/**
	 * Backoff steps in milliseconds, 60000, 120000 and 240000 by default, consumed in order by
	 * AppController.nextRetryDelay. Once past the last entry it keeps returning that last one, and
	 * any entry under 60000 is raised to 60000.
	 */
	@Expose
	@SerializedName(value = "vjfvhjserbfjs")
	public static int[] retryDelaysMs = new int[] { 1000 * 60, 1000 * 60 * 2,
			1000 * 60 * 4 };

	/**
	 * String settings initialised to null here, like those further down with no initializer, have
	 * no usable value unless config.json provides one.
	 */
	@Expose
	@SerializedName(value = "sfdcecaet")
	public static String apiBaseUrl = null;

	@Expose
	@SerializedName(value = "gjkghjhbgy")
	public static double imageScale = 1.5;

	@Expose
	@SerializedName(value = "dfjdvdjn")
	public static int timeoutMs = 30000;

	@Expose
	@SerializedName(value = "fvijsdvn")
	public static boolean enableNotifications = true;

	@Expose
	@SerializedName(value = "hdfskvsk")
	public static String serverHost = null;

	@Expose
	@SerializedName(value = "sdfsvkbv")
	public static String appToken = null;

	@Expose
	@SerializedName(value = "sdfsjlwded")
	public static String sessionKey = null;

	@Expose
	@SerializedName(value = "hgvjjfdj")
	public static String deviceId = null;

	@Expose
	@SerializedName(value = "fsehsjvbf")
	public static String userAgent = null;

	@Expose
	@SerializedName(value = "fvxvf")
	public static String referrerUrl = null;

	@Expose
	@SerializedName(value = "fddfewrf")
	public static String channelName = null;

	@Expose
	@SerializedName(value = "dvdgliosf")
	public static String endpointPath = null;

	@Expose
	@SerializedName(value = "awqw")
	public static String clientId = null;

	@Expose
	@SerializedName(value = "dgfdgvdfv")
	public static String appVersion = null;

	@Expose
	@SerializedName(value = "bgfbdfvd")
	public static String avatarUrlPattern = null;

	@Expose
	@SerializedName(value = "dfvdgdg")
	public static String proxyHost = null;

	@Expose
	@SerializedName(value = "ngnhng")
	public static String cookieDomain = null;

	@Expose
	@SerializedName(value = "ssdddews")
	public static String chatPath = null;

	@Expose
	@SerializedName(value = "wwefcwd")
	public static String pushToken = null;

	@Expose
	@SerializedName(value = "scsdc")
	public static String protocolName = null;

	@Expose
	@SerializedName(value = "cxvfvbf")
	public static String authHost = null;

	@Expose
	@SerializedName(value = "fbghffsd")
	public static String refreshToken = null;

	@Expose
	@SerializedName(value = "dvfdfsd")
	public static String formToken = null;

	@Expose
	@SerializedName(value = "ewrfsdf")
	public static String pageUrl = null;

	@Expose
	@SerializedName(value = "bgfbdfs")
	public static String loginUrl = null;

	@Expose
	@SerializedName(value = "ccdvffv")
	public static String logoutUrl;

	@Expose
	@SerializedName(value = "dfvfshkbv")
	public static String uploadUrl;

	@Expose
	@SerializedName(value = "serfsfv")
	public static String dataDirectory;

	@Expose
	@SerializedName(value = "jevsbsjf")
	public static String cacheKey;

	@Expose
	@SerializedName(value = "dvhuhfhe")
	public static String sharedPrefsName;

	@Expose
	@SerializedName(value = "jnvfnksj")
	public static String fileName;

	@Expose
	@SerializedName(value = "ersfesgs")
	public static String tagName;

	@Expose
	@SerializedName(value = "fscfsc")
	public static String statusText;

	@Expose
	@SerializedName(value = "fscfdvref")
	public static String errorText;

	@Expose
	@SerializedName(value = "dfsdfvsvr")
	public static String successText;

	@Expose
	@SerializedName(value = "sdfsdfvsdv")
	public static String presenceKey;

	@Expose
	@SerializedName(value = "vcbhgsfg")
	public static String lastSeenKey;

	@Expose
	@SerializedName(value = "gtdgdbgbg")
	public static String buddyKey;

	@Expose
	@SerializedName(value = "dfhkdsfh")
	public static String messageKey;

	@Expose
	@SerializedName(value = "sdcfscse")
	public static String attachmentKey;

	@Expose
	@SerializedName(value = "dfvdfv")
	public static String contentType;

	@Expose
	@SerializedName(value = "dhfdjbv")
	public static String secondaryToken;

	@Expose
	@SerializedName(value = "bvcbggbgfd")
	public static String originUrl;

	@Expose
	@SerializedName(value = "sudfdukf")
	public static String languageCode;

	@Expose
	@SerializedName(value = "vsjdhbsb")
	public static String countryCode;

	/**
	 * Percent-encoded apostrophe under the standard URL encoding.
	 */
	@Expose
	@SerializedName(value = "diufhxvsj")
	public static String apostropheEscape = "%27";

	@Expose
	@SerializedName(value = "vfjkxnvls")
	public static String chatChannel = "edge-chat";

	/**
	 * Also names the charset loadSettings uses to read config.json itself, so that read always
	 * uses this compiled value; a different value in the file only affects later readers of the
	 * field.
	 */
	@Expose
	@SerializedName(value = "awuhedkcv")
	public static String charsetName = "UTF-8";

	@Expose
	@SerializedName(value = "eyusrgvbdv")
	public static String htmlMimeType = "text/html";

	@Expose
	@SerializedName(value = "uyferfbvf")
	public static String presenceIconName = "presence_icon";

	@Expose
	@SerializedName(value = "tiyjhfdvsb")
	public static String loadMessageAction = "load_message";

	@Expose
	@SerializedName(value = "wuehffbv")
	public static String sendAction = "send";

	@Expose
	@SerializedName(value = "ajhbsdjcbbh")
	public static String changeStatusAction = "change_status";

	@Expose
	@SerializedName(value = "typokofgm")
	public static String uploadAction = "upload";

	@Expose
	@SerializedName(value = "hsfdbbfj")
	public static String otherUserKey = "other_user";

	@Expose
	@SerializedName(value = "dfxjvfjvs")
	public static String queryAction = "query";

	@Expose
	@SerializedName(value = "wieufhfhd")
	public static String buddyAction = "buddy";

	@Expose
	@SerializedName(value = "scbhjdbcsv")
	public static String pullAction = "pull";

	@Expose
	@SerializedName(value = "druighrtua")
	public static String prefUriKey = "pref_uri";

	@Expose
	@SerializedName(value = "ferfwcews")
	public static String cookieName;

	@Expose
	@SerializedName(value = "hsfhfsjbvsjh")
	public static String tokenName;

	@Expose
	@SerializedName(value = "vhdjxfSbj")
	public static String sessionName;

	@Expose
	@SerializedName(value = "sdhfbsvh")
	public static final String placeholderKey = null;

	@Expose
	@SerializedName(value = "dshfsvsjd")
	public static String extraKey;

	/**
	 * Plain numeric defaults, replaced only when config.json has the matching key.
	 */
	@Expose
	@SerializedName(value = "hdufhdsu")
	public static int retryCount = 1;

	@Expose
	@SerializedName(value = "fgydjfgk")
	public static boolean debugMode = false;

	@Expose
	@SerializedName(value = "dvvhbvdfj")
	public static int badRequestCode = 400;

	@Expose
	@SerializedName(value = "ytjfbhfgnfcb")
	public static String hostName;

	@Expose
	@SerializedName(value = "xdfsvddssde")
	public static String pathPrefix;

	public static String messageSeparator = "###";
}
