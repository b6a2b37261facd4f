/*
 * Resolves a stable device identifier by trying, in turn, the telephony device id, an encrypted
 * file on external storage, an encrypted file under the app's data directory, and finally a random
 * UUID. The result is cached in a static field, so every instance shares it and later calls skip
 * the lookups. An id found in one storage location is copied to the other, and a newly generated
 * UUID is written to both. File contents pass through the CryptoService singleton, whose key the
 * constructor sets, so a manager must be constructed before its read or write methods are used.
 */
package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.garvevo.mobilesdk.crypto.CryptoException;
import com.garvevo.mobilesdk.crypto.CryptoService;
import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id is retrieved from the device in the order given below:
 * 
 * 1. The device id reported by the telephony service.
 * 
 * 2. External storage.
 * 
 * 3. Internal storage.
 * 
 * 4. If all that fails, generate, persist and return an
 * {@link java.util.UUID} based device id.
 * 
 */
public class DeviceIDManager {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(DeviceIDManager.class); 
    private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";
    private static final String DEVICE_INFORMATION_FOLDER = "/deviceInformation/";
    private static final String DEVICE_INFORMATION_FILE = "device.id";
    /**
     * Static, so it is shared by every instance; null means not yet resolved, and once set each
     * null check in getDeviceId is skipped.
     */
    private static String deviceId = null;
    private Context context;

    public DeviceIDManager(Context applicationContext) {
        this.context = applicationContext;
        // Resets the key on the shared CryptoService singleton on every construction; readDeviceId
        // and writeDeviceId both rely on it.
        CryptoService.getInstance().setKey(CRYPTO_KEY);
    }

    /**
     * Tries to obtain the Device ID.
     * 
     * @return the device id
     */
    public String getDeviceId() {
        // Any exception from the telephony lookup is swallowed, and a null result is kept as well,
        // so control falls through to the storage sources.
        if (deviceId == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception ex) {
                // Do nothing
            }
        }

        // External storage is read only when its state string equals MEDIA_MOUNTED.
        if (deviceId == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	// Try reading from external storage.
            deviceId = readDeviceId(getExternalStorageFile());
            
            // Mirrors the external id into internal storage so it can still be found later without
            // external storage; a failure is logged and the id is still used.
            if(deviceId != null) {
            	try {
					writeDeviceId(getInternalStorageFile(), deviceId, getInternalDirectoryPath());
				} catch (Throwable e) {
                    LOGGER.e("Cannot persist the device id to the internal storage." , e);
				}
            }
        }

        // A NameNotFoundException while resolving the data directory is logged and leaves the id
        // null, which leads to UUID generation below.
        if (deviceId == null) {
            try {
				deviceId = readDeviceId(getInternalStorageFile());
				
				if(deviceId != null) {
					try {
						writeDeviceId(getExternalStorageFile(), deviceId, getExternalDirectoryPath());
					} catch (Throwable e) {
	                    LOGGER.e("Cannot persist the device id to the internal storage." , e);
					}
				}
            } catch (PackageManager.NameNotFoundException e) {
                LOGGER.e("Cannot find the application folder." , e);
            }
		}

        // Last resort: a random UUID in its 36-character string form, so the method never returns
        // null.
        if (deviceId == null) {
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString();
            
            try {
            	// The external write is skipped when unmounted. If it throws, the internal write
            	// below still runs.
            	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						writeDeviceId(getExternalStorageFile(), deviceId, getExternalDirectoryPath());
					} catch (Throwable e) {
						LOGGER.e("Cannot persist the device id to the external storage." , e);
					}
				}
            	
				// If this write also fails, the UUID is still cached for this process but a later
				// process will not find it on disk.
				writeDeviceId(getInternalStorageFile(), deviceId, getInternalDirectoryPath());
            } catch (Throwable e) {
                LOGGER.e("Cannot persist the device id." , e);
			}
        }

        return deviceId;
    }

	public File getInternalStorageFile() throws PackageManager.NameNotFoundException {
		String deviceInformationBase = getInternalDirectoryPath();
		return new File(deviceInformationBase + DEVICE_INFORMATION_FILE);
	}

	/**
	 * Resolves to the package's dataDir plus "/deviceInformation/"; throws NameNotFoundException
	 * if the package lookup fails.
	 */
	public String getInternalDirectoryPath() throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
		return packageInfo.applicationInfo.dataDir + DEVICE_INFORMATION_FOLDER;
	}
	
	public String getExternalDirectoryPath() {
		return Environment.getExternalStorageDirectory() + DEVICE_INFORMATION_FOLDER;
	}

	public File getExternalStorageFile() {
		String deviceInformationBase = getExternalDirectoryPath();
		return new File(deviceInformationBase + DEVICE_INFORMATION_FILE);
	}

	/**
	 * Returns null when the file is absent or the read or decryption fails. The buffer is sized to
	 * the file length cast to int.
	 */
	public String readDeviceId(File file) {
		String id = null;

		if (file.exists()) {
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				byte[] buffer = new byte[(int) file.length()];
				in.read(buffer);
				String deviceIdFromFile = new String(CryptoService.getInstance().decrypt(buffer));
				// The trim comes after the emptiness check, so whitespace-only content such as "
				// " yields "" rather than null.
				if (deviceIdFromFile != null && !deviceIdFromFile.equals("")) {
					id = deviceIdFromFile.trim();
				}
			} catch (FileNotFoundException e) {
				LOGGER.e("The device id could not be found." , e);
			} catch (IOException e) {
				LOGGER.e("The device id could not be read." , e);
			} catch (CryptoException e) {
				LOGGER.e("Cannot decrypt the data." , e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LOGGER.e("The device id file could not be closed." , e);
					}
				}
			}
		}

		return id;
	}

	/**
	 * Deletes any old file, creates the directory (the mkdirs result is ignored), writes the
	 * encrypted id and closes the stream in finally; every exception propagates, and each caller
	 * catches Throwable.
	 */
	public void writeDeviceId(File file, String id, String directoryPath) throws Throwable {
		if (file.exists()) {
			file.delete();
		}

		File parentFile = new File(directoryPath);
		parentFile.mkdirs();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			fileOutputStream.write(CryptoService.getInstance().encrypt(id));
		} finally {
			fileOutputStream.close();
		}
	}

}
