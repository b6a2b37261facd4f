package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.BaseConfiguration;
import com.garvevo.mobilesdk.adprovider.net.URLValidator;
import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.utils.VersionProvider;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * VAST URL builder based on the current configuration from an
 * {@link GarvevoVideoConfiguration} object, alongside the provided settings.
 *
 */
public class VastURLBuilder {

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(VastURLBuilder.class);
	
	private static final String ALIAS_PARAM = "alias";
	private static final String APP_NAME_VERSION_PARAM = "appn";
	private static final String CARRIER_PARAM = "msdkcarrier";
	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String DEFAULT_RESPONSE_TYPE = "VAST";
	private static final String DEFAULT_RESPONSE_TYPE_VERSION = "2.0.1";
	private static final String DEVICE_ID_PARAM = "appguid";
	private static final String KEY_VALUE_PARAM_PREFIX = "kv";
	private static final String RANDOM_PARAM = "random";
	private static final String PROTOCOL_VERSION_NAME_PARAM = "mversion";
	private static final String SDK_VERSION = "sdkversion";
	private static final String TAG_TYPE = "tagType";
	private static final String VPARAM_BITRATE = "vidBR";
	private static final String VPARAM_DIMENSION = "vidDIM";
	private static final String VPARAM_LENGTH = "vidLEN";
	private static final String VPARAM_RESPONSE = "vidRT";
	private static final String VPARAM_RESPONSE_VERSION = "vidRTV";
	private static final String VPARAM_SPOT_TYPE = "vidAS";
	private static final String VPARAM_VIDEO_TYPE = "vidVT";
	
	private static final String EQUALS = "=";
	private static final String SEPARATOR = "/";
	private static final String SEMICOLON = ";";
	private static final String VALUE_SEPARATOR = ":";
	
	private static final String TAG = "video";
	private static final String GARVEVO = "GARVEVO";
	private static final String SIZE_ID = "-1";
	private static final String PAGE_ID = "0";
	private static final String PLACEMENT_ID = "0";
	
	private static final String URL_MASK = "http://{0}/adsdk/3.0/{1}.{2}";
	protected static final String CONNECTION_TYPE = "connectiontype";
	protected static final String DEVICE_MODEL = "devicemodel";
	protected static final String SCREEN_WIDTH = "screenwidth";
	protected static final String SCREEN_HEIGHT = "screenheight";
	protected static final String SCREEN_DENSITY = "screendensity";
	
	private static final NumberFormat SIMPLE_NUMBER_FORMATER = new DecimalFormat("#0");

	private URLValidator urlValidator = new URLValidator();
	private StringBuilder builder;
	private DecimalFormat decimalFormatter = new DecimalFormat("#.0");

	private String videoType;
	private Integer bitrate;
	private Integer length;
	private String dimension;
	private AdSpotType adSpotType;
	private String alias;
	private String deviceId;
	private String appName;
	private String carrier;
	/**
	 * LinkedHashMap keeps keys in the order they were first added, which is the order they appear
	 * in the URL. Each TreeSet sorts its values and drops duplicates.
	 */
	private HashMap<String, TreeSet<String>> extraKeyValueParams = new LinkedHashMap<String, TreeSet<String>>();
	private int defaultKeysCounter = 0;
	
	private DeviceInformationProvider deviceInformationProvider;
	
	/**
	 * Creates a VAST url builder that sets as default the network id, subnetwork id and the
	 * extra parameters, based on the provided {@link GarvevoVideoConfiguration}.
	 * 
	 * @param adConfiguration - The garvevo configuration.
	 * @param deviceInformationProvider - Device information provider.
	 */
	public VastURLBuilder(GarvevoVideoConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider) {
		this.deviceInformationProvider = deviceInformationProvider;
		builder = new StringBuilder();
		// The "#0" format writes the ids with no grouping separators and no fraction digits, so
		// 12345 becomes "12345" rather than "12,345".
		builder.append(
			MessageFormat.format(URL_MASK, 
				adConfiguration.getDomain(),
				SIMPLE_NUMBER_FORMATER.format(adConfiguration.getNetworkId()),
				SIMPLE_NUMBER_FORMATER.format(adConfiguration.getSubnetworkId()))
		);
		
		// Extra key-values from the configuration are collected only here, once per builder.
		addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());
	}
	
	/**
	 * Sets the video type.
	 * 
	 * @param videoType - The video type.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setVideoType(String videoType) {
		this.videoType = videoType;
		return this;
	}
	
	/**
	 * Sets the bitrate.
	 * 
	 * @param bitrate - The video bitrate.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setBitrate(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}
	
	/**
	 * Sets the length of the video.
	 * 
	 * @param length - The video length.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setLength(int length) {
		this.length = length;
		return this;
	}
	
	/**
	 * Sets the dimension.
	 * 
	 * @param width - The width of the video.
	 * @param height - The height of the video.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setDimension(int width, int height) {
		this.dimension = width + "x" + height;
		return this;
	}
	
	/**
	 * Sets the ad spot type.
	 * 
	 * @param adSpotType - A valid {@link AdSpotType}. If null, an exception will be thrown when VAST url is built.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setAdSpotType(AdSpotType adSpotType) {
		this.adSpotType = adSpotType;
		return this;
	}
	
	/**
	 * Sets an alias name for this request.
	 * 
	 * @param alias - The alias name. If null, an exception will be thrown when VAST url is built.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setAlias(String alias) {
		this.alias = alias;
		return this;
	}
	
	/**
	 * Sets the device id.
	 * 
	 * @param deviceId - The device unique id. If null, an exception will be thrown when VAST url is built.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}
	
	/**
	 * Sets the application name.
	 * 
	 * @param appName - The application name. If null, an exception will be thrown when VAST url is built.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setAppName(String appName) {
		this.appName = appName;
		return this;
	}
	
	/**
	 * Sets the carrier name.
	 * 
	 * @param carrier - The carrier name.
	 * @return {@link VastURLBuilder}.
	 */
	public VastURLBuilder setCarrier(String carrier) {
		this.carrier = carrier;
		return this;
	}
	
	/**
	 * Builds the VAST URL string based on the initial configuration and the provided,
	 * settings. Can throw an exception if mandatory settings are not provided.
	 * 
	 * @return - The VAST URL string.
	 * @throws InvalidVastURLException - Exception thrown when one or more mandatory parameters for constructing the VAST URL are missing.
	 */
	public String build() throws InvalidVastURLException {
		// build appends to a copy of the builder created in the constructor, so a second call
		// starts from the same text.
		StringBuilder builder = new StringBuilder(this.builder);
		builder.append(SEPARATOR);
		builder.append(PAGE_ID);
		builder.append(SEPARATOR);
		builder.append(PLACEMENT_ID);
		builder.append(SEPARATOR);
		builder.append(SIZE_ID);
		builder.append(SEPARATOR);
		builder.append(GARVEVO);
		
		// The mandatory checks run partway through; an exception drops the partly filled copy.
		if (adSpotType == null) {
			throw new InvalidVastURLException("The provided adSpot type is null. Please provide a valid value.");
		}
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(VPARAM_SPOT_TYPE, adSpotType.name()));
		
		if (appName == null) {
			throw new InvalidVastURLException("The provided application name is null. Please provide a valid value.");
		}
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(APP_NAME_VERSION_PARAM, appName));
		
		if (dimension != null) {
			builder.append(SEMICOLON);
			builder.append(buildRegularParam(VPARAM_DIMENSION, dimension));
		}
		
		if (length != null) {
			builder.append(SEMICOLON);
			builder.append(buildRegularParam(VPARAM_LENGTH, length + ""));
		}
		
		if (bitrate != null) {
			builder.append(SEMICOLON);
			builder.append(buildRegularParam(VPARAM_BITRATE, bitrate + ""));
		}
		
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(VPARAM_RESPONSE, DEFAULT_RESPONSE_TYPE));
		
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(VPARAM_RESPONSE_VERSION, DEFAULT_RESPONSE_TYPE_VERSION));
		
		if (videoType != null) {
			builder.append(SEMICOLON);
			builder.append(buildRegularParam(VPARAM_VIDEO_TYPE, videoType));
		}
		
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(TAG_TYPE, TAG));
		
		if (alias == null) {
			throw new InvalidVastURLException("The provided alias is null. Please provide a valid value.");
		}
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(ALIAS_PARAM, alias));
		
		builder.append(SEMICOLON);
		builder.append(buildRegularParam(RANDOM_PARAM, generateRandomString()));
		
		if (deviceId == null) {
			throw new InvalidVastURLException("The provided device id is null. Please provide a valid value.");
		}
		builder.append(SEMICOLON);
		// The device id is sent as an MD5 hex string. BigInteger drops leading zeros, so the hash
		// can be shorter than 32 characters.
		builder.append(buildRegularParam(DEVICE_ID_PARAM, hashUsingMD5(deviceId)));
		
		if (carrier != null) {
			builder.append(SEMICOLON);
			// Carrier and mversion go through the "kv" prefix, giving keys such as
			// "kvmsdkcarrier".
			builder.append(buildKeyValueParam(CARRIER_PARAM, carrier));
		}
		
		builder.append(SEMICOLON);
		builder.append(buildKeyValueParam(PROTOCOL_VERSION_NAME_PARAM, BaseConfiguration.GARVEVO_PROTOCOL_VERSION));
		
		builder
			.append(SEMICOLON);
		
		builder.append(buildRegularParam(SDK_VERSION, VersionProvider.getSDKVersionWithUnderscores()));
		
		builder
			.append(SEMICOLON);
		
		builder.append(buildRegularParam(CONNECTION_TYPE, deviceInformationProvider.getNetworkType()));
		
		builder
			.append(SEMICOLON);
		
		builder.append(buildRegularParam(DEVICE_MODEL, deviceInformationProvider.getDeviceModel()));
		
		builder
			.append(SEMICOLON);
		
		builder.append(buildRegularParam(SCREEN_WIDTH, deviceInformationProvider.getScreenWidth() + ""));
		
		builder
			.append(SEMICOLON);
		
		builder.append(buildRegularParam(SCREEN_HEIGHT, deviceInformationProvider.getScreenHeight() + ""));
		
		builder
			.append(SEMICOLON);
		
		// "#.0" gives one fraction digit and no leading zero. For example, 2.0 becomes "2.0" and
		// 0.75 becomes ".8".
		builder.append(buildRegularParam(SCREEN_DENSITY, decimalFormatter.format(deviceInformationProvider.getScreenDensity())));
		
		// An empty field (two semicolons) ends the fixed parameters. The extra key-values follow
		// it.
		builder
			.append(SEMICOLON)
			.append(SEMICOLON);
		
		// Extra key-values are appended only while the URL stays within 4096 characters
		StringBuilder kvStringBuilder = new StringBuilder();
		// The length check counts everything so far. A parameter that would pass 4096 is skipped,
		// but a later, shorter one can still fit. The semicolon after each appended parameter is
		// left out of its own check and is counted by the next one.
		for (java.util.Map.Entry<String, TreeSet<String>> entry : extraKeyValueParams.entrySet()) {
			String keyValueParam = buildMultipleValueParam(entry.getKey(), entry.getValue());
			if (builder.length() + kvStringBuilder.length() + keyValueParam.length() 
					<= 4096) {
				kvStringBuilder.append(keyValueParam).append(SEMICOLON);
			} else {
				LOGGER.w("URL maximum size has been reached. Ignoring parameter: " + keyValueParam);
			}
		}
		
		String url = builder.toString().concat(kvStringBuilder.toString());
		// Only one trailing semicolon is removed. Without any extra key-values, the URL still ends
		// with the single semicolon left from the double one.
		if (url.endsWith(SEMICOLON)) {
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}
	
	private String buildKeyValueParam(String customKey, String value) {
		return buildRegularParam(KEY_VALUE_PARAM_PREFIX + customKey, value);
	}
	
	/**
	 * Both name and value are URL-encoded, so spaces become "+". If the encoding fails, whatever
	 * was appended so far is returned, possibly an empty string.
	 */
	private String buildRegularParam(String param, String value) {
		StringBuilder sb = new StringBuilder();
		
		try {
			sb.append(URLEncoder.encode(param, DEFAULT_ENCODING))
				.append(EQUALS)
				.append(URLEncoder.encode(value, DEFAULT_ENCODING));
		} catch (UnsupportedEncodingException e) {
			LOGGER.w("UTF-8 not supported on this platform. ");
		}
		
		return sb.toString();
	}
	
	/**
	 * Values are encoded here and encoded again in buildMultipleValueParam. "a b" is stored as
	 * "a+b" and sent as "a%2Bb". A value that fails to encode is dropped without a log entry.
	 */
	private void addExtraKeyValueParams(Map<String, List<String>> params) {
		for (Map.Entry<String, List<String>> entry : params.entrySet()) {
			for (String value : entry.getValue()) {
				try {
					addExtraKeyValueParam(entry.getKey(), URLEncoder.encode(value, DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {}
			}
		}
	}

	
	/**
	 * The key is validated without the prefix and stored with it. The value is validated in its
	 * encoded form.
	 */
	private void addExtraKeyValueParam(String key, String value) {
		String actualKey = KEY_VALUE_PARAM_PREFIX + key;
		
		if (urlValidator.isValidKey(key) && urlValidator.isValidValue(value)) {
			TreeSet<String> paramsList = extraKeyValueParams.get(actualKey);
			
			if (paramsList == null) {
				paramsList = new TreeSet<String>();
				// The check runs before the new key is put. With defaultKeysCounter at 0, keys are
				// accepted while 32 or fewer exist, so at most 33 are kept.
				if (defaultKeysCounter + extraKeyValueParams.keySet().size() > 32) {
					LOGGER.w("The maximum number of keys has been reached for this URL. Skipping key: " + key + " and all its values.");
					return;
				}
				extraKeyValueParams.put(actualKey, paramsList);
			}
			
			// At most 128 distinct values per key. At the limit, even a duplicate is logged as
			// skipped.
			if (paramsList.size() < 128) {
				paramsList.add(value);
			} else {
				LOGGER.w("The maximum number of values has been reached for key: " + key + ". Skipping value: " + value);
			}
		} else {
			LOGGER.w("The key or value of the provided extra parameter contains invalid characters. Skipping parameter. Key: " + key + " Value: " + value);
		}
	}
	
	/**
	 * Values are joined with ":" in sorted order, so {"b","a"} under "kvx" gives "kvx=a:b". An
	 * empty set gives "kvx=".
	 */
	private String buildMultipleValueParam(String param, Set<String> values) {
		StringBuilder sb = new StringBuilder();
		
		try {
			sb.append(URLEncoder.encode(param, DEFAULT_ENCODING)).append(EQUALS);
			
			Iterator<String> iterator = values.iterator();
			while (iterator.hasNext()) {
				sb.append(URLEncoder.encode(iterator.next(), DEFAULT_ENCODING));
				
				if (iterator.hasNext()) {
					sb.append(VALUE_SEPARATOR);
				}
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.w("UTF-8 not supported on this platform. ");
		}
		
		return sb.toString();
	}
	
	private String generateRandomString() {
		// A new 32-character hex string for every build.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * If MD5 or UTF-8 is unavailable, the input is returned unhashed.
	 */
	private String hashUsingMD5(String subject) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] input = subject.getBytes(DEFAULT_ENCODING);
			byte[] output = messageDigest.digest(input);
			subject = new BigInteger(1, output).toString(16);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.w("MD5 not supported. Returning original String.");
		} catch (UnsupportedEncodingException e) {
			LOGGER.w("UTF-8 not supported. Returning original String.");
		}

		return subject;
	}
}
