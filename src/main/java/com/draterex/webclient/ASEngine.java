package com.draterex.webclient;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class ASEngine {
	/**
	 * Kept for the life of the object: the constructor uses it for the package manager and sensor
	 * service, and every isNetworkAvailable call asks it for a system service again, so it must
	 * stay usable as long as requests are made.
	 */
	private Context context = null;
	private SensorManager sensorManager;
	private Sensor gyroscope;
	private Sensor accelerometer;
	public static final float NOPOSITION = -1.0f;
	/**
	 * As an int, 0x80000000 is -2147483648, the smallest int value.
	 */
	public static final int UNDEFINED = 0x80000000;
	private String license = null;
	private String packageName = null;
	private String userId = null;
	/**
	 * Stays null until startRecordSensor runs with sensors available. Each entry holds seven
	 * strings: a gyroscope timestamp, three gyroscope values and three accelerometer values. The
	 * completeRecordSensor methods hand this same list object to a command. The next
	 * startRecordSensor assigns a fresh list, so a list already handed off is not cleared or
	 * refilled.
	 */
	private ArrayList<String[]> recordedSamples = null;
	/**
	 * Zero means no gyroscope event has arrived since the last startRecordSensor. The listener
	 * uses that to skip writing a sample on the first gyroscope event.
	 */
	private long lastGyroTimestamp = 0;
	/**
	 * Indexes 0 to 2 hold the latest gyroscope x, y, z and indexes 3 to 5 the latest accelerometer
	 * x, y, z. This is the same order that addSignatures and identifySignature expect in
	 * ASSensorEvent.values.
	 */
	private float[] sensorValues = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };

	/**
	 * Mixed into two decodeString calls, as seed | 0x11 (172 | 17 = 189) in the constructor and as
	 * seed & 0x3c0 (172 & 960 = 128) in completeRecordSensorToIdentifyAction. The field is static
	 * and not final, so any change to it changes the strings those two calls produce.
	 */
	private static int seed = 172;
	private OnResultListener resultListener = null;

	/**
	 * True only when both system features checked in the constructor are present. The recording
	 * methods read it to decide between registering or sending samples and reporting
	 * SENSOR_UNAVAILABLE.
	 */
	private boolean sensorsAvailable = false;
	/**
	 * The object built from class a in the constructor. Every request method passes it as the
	 * target of its reflective a(...) calls, so a request made after a failed construction never
	 * reaches a live instance.
	 */
	private Object engineInstance = null;

	/**
	 * Registered for both sensors by startRecordSensor and unregistered by the
	 * completeRecordSensor methods. Both sensors feed into the single sensorValues array.
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public final void onSensorChanged(SensorEvent event) {
			// A gyroscope event writes a sample only when lastGyroTimestamp is nonzero. The sample
			// pairs the previous gyroscope reading with whatever accelerometer reading is current
			// now. For example, gyroscope at t=10, then an accelerometer event, then gyroscope at
			// t=20 yields one sample [10, the t=10 gyro x y z, that accelerometer x y z]. The t=20
			// reading is held until the next gyroscope event, so the last gyroscope reading of a
			// session is never written.
			if (Sensor.TYPE_GYROSCOPE == event.sensor.getType()) {
				if (lastGyroTimestamp != 0) {
					String[] sample = { String.valueOf(lastGyroTimestamp),
							String.valueOf(sensorValues[0]),
							String.valueOf(sensorValues[1]),
							String.valueOf(sensorValues[2]),
							String.valueOf(sensorValues[3]),
							String.valueOf(sensorValues[4]),
							String.valueOf(sensorValues[5]) };
					// recordedSamples is non-null here because startRecordSensor creates the list
					// before it registers this listener.
					recordedSamples.add(sample);
				}

				// SensorEvent.timestamp is in nanoseconds, and String.valueOf keeps it as a long
				// in the sample.
				lastGyroTimestamp = event.timestamp;

				sensorValues[0] = event.values[0];
				sensorValues[1] = event.values[1];
				sensorValues[2] = event.values[2];
			} else if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
				// Only the most recent accelerometer reading survives. If several accelerometer
				// events arrive between two gyroscope events, the earlier ones are overwritten
				// before any sample is written.
				sensorValues[3] = event.values[0];
				sensorValues[4] = event.values[1];
				sensorValues[5] = event.values[2];
			}
		}
	};

	/**
	 * Runs the setup in a fixed order: sensor checks, creation of the engine object, a(String,
	 * String) with license and package name, and registration of responseCallback. The whole body
	 * sits inside a catch-all that rethrows through sneakyThrow, so checked exceptions from
	 * reflection or from the engine leave the constructor unchanged even though it declares none.
	 */
	public ASEngine(Context context, String license) {
		try {
			this.context = context;
			this.license = license;
			this.packageName = this.context.getApplicationContext().getPackageName();
			// Both hasSystemFeature checks must pass. If either is false, sensorsAvailable stays
			// false and the recording methods report SENSOR_UNAVAILABLE instead of sending
			// samples.
			sensorsAvailable = this.context.getPackageManager()
					.hasSystemFeature(decodeString(encodedData[267] + 1, encodedData[34], 257))
					&& this.context
							.getPackageManager()
							.hasSystemFeature(decodeString(-encodedData[281], encodedData[34], seed | 0x11));

			// The returned service is cast to SensorManager. getDefaultSensor returns null for a
			// sensor type the device lacks, and the constructor stores that null as is.
			sensorManager = (SensorManager) this.context.getSystemService(decodeString(encodedData[90], encodedData[4], encodedData[4] | 0x5c));
			gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			String engineArgument = decodeString(-encodedData[281], encodedData[92], 225);
			try {
				// Reflective construction wraps an exception thrown by the constructor in
				// InvocationTargetException. Rethrowing getCause hands callers the engine's own
				// exception instead of the wrapper. The same pattern follows every reflective call
				// in this class.
				engineInstance = ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getDeclaredConstructor(new Class[] { String.class }).newInstance(
					new Object[] { engineArgument });
			} catch (Throwable throwable) {
				throw throwable.getCause();
			}
			try {
				// Passes the license and the package name read above. It runs before
				// responseCallback is registered at the end of the constructor.
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getDeclaredMethod("a", new Class[] { String.class, String.class }).invoke(
					engineInstance, new Object[] { this.license, packageName });
			} catch (Throwable throwable1) {
				throw throwable1.getCause();
			}

			// Every branch builds at most one Error. It copies fields from the a$c result objects
			// in cmdSetResult into ASAction values, then calls the matching listener method if a
			// listener is set. A null resultListener means the result is dropped silently.
			a.ResponseCallback responseCallback = new a.ResponseCallback() {

				@Override
				public final void onResponse(String command, String error,
						int responseCode, ArrayList<Object> cmdSetResult)
						throws IllegalAccessException, NoSuchFieldException,
						NoSuchMethodException, InvocationTargetException {
					Error err = null;
					// Worked cases: responseCode 404 gives message "HTTP error" and code 404.
					// responseCode -1 with an error text gives that text and code -1. responseCode
					// 200 with an error text also takes the error text, because the first test
					// requires a non-200 code. With no error text and code 200, err stays null.
					if (error != null || responseCode != HttpURLConnection.HTTP_OK) {
						err = new Error();
						if (responseCode > 0 && responseCode != HttpURLConnection.HTTP_OK) {
							err.message = "HTTP error";
						} else {
							// otherwise the message comes from error
							err.message = error;
						}
						err.code = responseCode;
					}
					// A null command skips every typed callback and goes only to onHttpError, with
					// err as built above.
					if (command == null) {
						if (resultListener != null) {
							// the request failed without a command result
							resultListener.onHttpError(err);
						}
					} else if (command.equals("getAction")) {
						// In this branch only the first entry of cmdSetResult is read. With no
						// transport error the list is therefore assumed to hold at least one a$c.
						ASAction action = null;
						if (err == null) {
							// The int in field j is compared with Error.SUCCESS (0). Any other
							// value is reported as an Error carrying that code and the string in
							// field k. Here getDeclaredField finds a field declared on a$c itself
							// whatever its access, while most other branches use getField, which
							// finds only public fields, including inherited ones.
							int actionResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("j").getInt(cmdSetResult.get(0));

							if (actionResult == Error.SUCCESS) {
								action = new ASAction();
								action.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(0));
								action.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(
										cmdSetResult.get(0));
								action.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(
										cmdSetResult.get(0));
								action.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(
										cmdSetResult.get(0));
								// The int in field e maps to a strength. Negative values give
								// NoData, 0 Strongest, 1 Strong, 2 Normal, 3 or 4 Weak, 5 to 7
								// Weakest, and anything above 7 NoData. Since ASStrength.getInt
								// returns 4 for Weak and 7 for Weakest, a strength written by
								// setActions maps back to the same constant. For example, Weak
								// goes out as 4 and 4 maps back to Weak.
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0))) {
										case -1:
										case -2:
											action.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											action.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											action.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											action.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											action.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											action.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											action.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											action.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									action.strength = ASStrength.ASStrengthNoData;
								}
								// Field h is the only value in this branch read with
								// getDeclaredField apart from j and k. It fills
								// numberOfSignatureStillNeedBeforeVerify.
								action.numberOfSignatureStillNeedBeforeVerify = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("h").getInt(
										cmdSetResult.get(0));

							} else {
								// On a nonzero result code the action stays null, and the listener
								// receives only the Error built from fields j and k.
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
										cmdSetResult.get(0));
								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("k").get(
										cmdSetResult.get(0));
							}

						} else {
							// A transport error leaves action null, and err keeps the HTTP-level
							// code and message built at the top.
							action = null;
						}
						if (resultListener != null) {
							resultListener.onGetActionResult(action, err);
						}
					} else if (command.equals("getAllActions")) {
						// Unlike the single-result branches, success here returns every entry of
						// cmdSetResult as an ASAction, with h read for each one.
						ArrayList<ASAction> allActions = new ArrayList<ASAction>();
						// The labeled block lets a failing first entry jump past the conversion
						// loop, leaving allActions null while err carries that entry's j and k.
						done: {
							if (err == null) {
								// Only the first entry's code is checked. An empty cmdSetResult
								// skips the check and the loop, so the listener gets an empty list
								// and a null error.
								if (cmdSetResult.size() > 0) {
									int errCode = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
									if (errCode != Error.SUCCESS) {
										err = new Error();
										err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
										err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
										allActions = null;
										break done;
									}
								}
								// Each entry is converted independently. Later entries are not
								// checked against Error.SUCCESS, so their codes are not inspected.
								for (int i = 0; i < cmdSetResult.size(); i++) {
									ASAction action = new ASAction();
									action.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(i));
									action.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(cmdSetResult.get(i));
									action.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(cmdSetResult.get(i));
									action.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(cmdSetResult.get(i));
									if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(i)) >= 0) {
										switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(i))) {
											case -1:
											case -2:
												action.strength = ASStrength.ASStrengthNoData;
												break;
											case 0:
												action.strength = ASStrength.ASStrengthStrongest;
												break;
											case 1:
												action.strength = ASStrength.ASStrengthStrong;
												break;
											case 2:
												action.strength = ASStrength.ASStrengthNormal;
												break;
											case 3:
											case 4:
												action.strength = ASStrength.ASStrengthWeak;
												break;
											case 5:
											case 6:
											case 7:
												action.strength = ASStrength.ASStrengthWeakest;
												break;
											case 8:
											case 9:
												action.strength = ASStrength.ASStrengthNoData;
												break;
											default:
												action.strength = ASStrength.ASStrengthNoData;
												break;
										}
									}
									else {
										action.strength = ASStrength.ASStrengthNoData;
									}
									action.numberOfSignatureStillNeedBeforeVerify = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("h").getInt(cmdSetResult.get(i));
									allActions.add(action);
								}
							} else {
								allActions = null;
							}
						}
						if (resultListener != null) {
							resultListener.onGetAllActionsResult(allActions, err);
						}
					} else if (command.equals("setActions")) {
						// Unlike getAllActions, a failing code in the first entry does not clear
						// the list. The loop still converts every entry, so the listener can
						// receive both a list and an Error. Field h is not read in this branch, so
						// numberOfSignatureStillNeedBeforeVerify stays 0.
						ArrayList<ASAction> acts = new ArrayList<ASAction>();
						if (err == null) {
							if (cmdSetResult.size() > 0) {
								// The code is read only when the list is non-empty, so an empty
								// reply reaches onSetActionsResult as an empty list with a null
								// error.
								int errorCode = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
								if (errorCode != Error.SUCCESS) {
									err = new Error();
									err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
									err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
								}
							}

							// Fills action, index, finger point and strength for each entry in the
							// order they appear in cmdSetResult.
							for (int i = 0; i < cmdSetResult.size(); i++) {
								ASAction act = new ASAction();
								act.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(i));
								act.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(cmdSetResult.get(i));
								act.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(cmdSetResult.get(i));
								act.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(cmdSetResult.get(i));
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(i)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(i))) {
										case -1:
										case -2:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											act.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											act.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											act.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											act.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											act.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											act.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									act.strength = ASStrength.ASStrengthNoData;
								}
								acts.add(act);
							}
						} else {
							acts = null;
						}
						if (resultListener != null) {
							resultListener.onSetActionsResult(acts, err);
						}
					} else if (command.equals("addSignatures")) {
						// Follows the same shape as the setActions branch: a failing first entry
						// produces an Error while the converted list is still delivered. This
						// branch also reads field h for each entry.
						ArrayList<ASAction> acts = new ArrayList<ASAction>();
						if (err == null) {
							if (cmdSetResult.size() > 0) {
								int errCode = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
										cmdSetResult.get(0));
								if (errCode != Error.SUCCESS) {
									err = new Error();
									err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
									err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
								}
							}
							// Each entry's strength and h are read before its action, index and
							// finger point. The order does not change the values stored.
							for (int i = 0; i < cmdSetResult.size(); i++) {
								ASAction act = new ASAction();
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(i)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(i))) {
										case -1:
										case -2:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											act.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											act.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											act.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											act.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											act.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											act.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									act.strength = ASStrength.ASStrengthNoData;
								}
								act.numberOfSignatureStillNeedBeforeVerify = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("h").getInt(cmdSetResult.get(i));
								act.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(i));
								act.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(cmdSetResult.get(i));
								act.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(cmdSetResult.get(i));
								act.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(cmdSetResult.get(i));
								acts.add(act);
							}
						} else {
							acts = null;
						}
						if (resultListener != null) {
							resultListener.onAddSignaturesResult(acts, err);
						}
					} else if (command.equals("deleteAction")) {
						// Only the first entry's code decides success. On a transport error
						// isSuccess stays false and err carries the HTTP-level details.
						boolean isSuccess = false;
						if (err == null) {
							int deleteResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
									cmdSetResult.get(0));
							if (deleteResult == Error.SUCCESS) {
								isSuccess = true;
							} else {
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
										cmdSetResult.get(0));
								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
							}
						} else {
							isSuccess = false;
						}
						if (resultListener != null) {
							resultListener.onDeleteActionResult(isSuccess, err);
						}
					} else if (command.equals("deleteAllActions")) {
						// Follows the same rule as deleteAction: success only when field j of the
						// first entry equals Error.SUCCESS, otherwise false with an Error from j
						// and k.
						boolean isSuccess = false;
						if (err == null) {
							int deleteResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
									cmdSetResult.get(0));
							if (deleteResult == Error.SUCCESS) {
								isSuccess = true;
							} else {
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
										cmdSetResult.get(0));
								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
							}

						} else {
							isSuccess = false;
						}
						if (resultListener != null) {
							resultListener.onDeleteAllActionsResult(isSuccess, err);
						}
					} else if (command.equals("identifySignature")) {
						// On success, action, index, finger point and strength are copied from the
						// first entry. Field h is not read here, so
						// numberOfSignatureStillNeedBeforeVerify stays 0.
						ASAction act = null;
						if (err == null) {
							int identifyResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
							if (identifyResult == Error.SUCCESS) {
								act = new ASAction();
								act.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(0));
								act.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(cmdSetResult.get(0));
								act.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(cmdSetResult.get(0));
								act.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(cmdSetResult.get(0));
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0))) {
										case -1:
										case -2:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											act.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											act.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											act.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											act.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											act.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											act.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									act.strength = ASStrength.ASStrengthNoData;
								}
							} else {
								act = null;
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
										cmdSetResult.get(0));
								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
							}

						} else {
							act = null;
						}
						if (resultListener != null) {
							resultListener.onIdentifySignatureResult(act, err);
						}
					} else if (command.equals("completeRecordSensorToTrainAction")) {
						// On success only strength and h are copied. The action name stays null
						// and the index and finger point stay 0.
						ASAction act = null;
						if (err == null) {
							int trainResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
							if (trainResult == Error.SUCCESS) {
								act = new ASAction();
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0))) {
										case -1:
										case -2:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											act.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											act.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											act.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											act.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											act.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											act.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									act.strength = ASStrength.ASStrengthNoData;
								}
								act.numberOfSignatureStillNeedBeforeVerify = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("h").getInt(cmdSetResult.get(0));
							} else {
								act = null;
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
							}
						} else {
							act = null;
						}
						if (resultListener != null) {
							resultListener.onCompleteRecordSensorToTrainActionResult(act, err);
						}
					} else if (command.equals("completeRecordSensorToIndentifyAction")) {
						// The command text is compared exactly as written, so this branch runs
						// only when the callback receives that exact string. Field h is not read
						// here.
						ASAction act = null;
						if (err == null) {
							int identifyResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
							if (identifyResult == Error.SUCCESS) {
								act = new ASAction();
								act.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(0));
								act.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(cmdSetResult.get(0));
								act.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(cmdSetResult.get(0));
								act.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(cmdSetResult.get(0));
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0))) {
										case -1:
										case -2:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											act.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											act.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											act.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											act.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											act.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											act.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									act.strength = ASStrength.ASStrengthNoData;
								}
							} else {
								act = null;
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(cmdSetResult.get(0));
								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k").get(cmdSetResult.get(0));
							}
						} else {
							act = null;
						}
						if (resultListener != null) {
							resultListener.onCompleteRecordSensorToIdentifyActionResult(act, err);
						}
					} else if (command.equals("resetSignature")) {
						// Copies the same fields as identifySignature: action, index, finger point
						// and strength, but not h.
						ASAction act = null;
						if (err == null) {
							int resetResult = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
									cmdSetResult.get(0));
							if (resetResult == Error.SUCCESS) {
								act = new ASAction();
								act.action = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("d").get(cmdSetResult.get(0));
								act.actionIndex = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").getInt(cmdSetResult.get(0));
								act.fingerPointX = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("f").getDouble(cmdSetResult.get(0));
								act.fingerPointY = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("g").getDouble(cmdSetResult.get(0));
								if (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0)) >= 0) {
									switch (ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("e").getInt(cmdSetResult.get(0))) {
										case -1:
										case -2:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										case 0:
											act.strength = ASStrength.ASStrengthStrongest;
											break;
										case 1:
											act.strength = ASStrength.ASStrengthStrong;
											break;
										case 2:
											act.strength = ASStrength.ASStrengthNormal;
											break;
										case 3:
										case 4:
											act.strength = ASStrength.ASStrengthWeak;
											break;
										case 5:
										case 6:
										case 7:
											act.strength = ASStrength.ASStrengthWeakest;
											break;
										case 8:
										case 9:
											act.strength = ASStrength.ASStrengthNoData;
											break;
										default:
											act.strength = ASStrength.ASStrengthNoData;
											break;
									}
								}
								else {
									act.strength = ASStrength.ASStrengthNoData;
								}
							} else {
								act = null;
								err = new Error();
								err.code = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("j").getInt(
										cmdSetResult.get(0));

								err.message = (String) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("k")
										.get(cmdSetResult.get(0));
							}

						} else {
							act = null;
						}
						if (resultListener != null) {
							resultListener.onResetSignatureResult(act, err);
						}
					}
				}
			};

			try {
				// Registered last, after the license call. resultListener is usually still null at
				// this point, which is why each branch checks it before calling.
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getDeclaredMethod("a", new Class[] { a.ResponseCallback.class }).invoke(engineInstance, new Object[] { responseCallback });
			} catch (Throwable throwable2) {
				throw throwable2.getCause();
			}
		} catch (Throwable undeclared) {
			// Rethrows whatever was caught, checked or not, without wrapping it. The
			// RuntimeException return type only lets the throw statement compile.
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Can be replaced or set to null at any time. Each callback branch and each no-network path
	 * reads the field when it runs, so a null listener silently drops results.
	 */
	public void setOnResultListener(OnResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Returns a string decoded from encodedData without touching the engine, so it works even
	 * without a network.
	 */
	public String apiVersion() {
		return decodeString(encodedData[4], encodedData[4] | 0x42, 153);
	}

	/**
	 * Only stores the id. Every later request copies it into field b of each a$c it builds, so
	 * requests made before this call send a null id.
	 */
	public void identify(String userId) {
		this.userId = userId;
	}

	/**
	 * Every request method repeats the same sequence: network check, a(String) with the command
	 * name, a list of new a$c objects, a(ArrayList) with that list, then a() with no arguments.
	 * Apart from the no-network case, this method does not call the listener itself.
	 * onGetActionResult is otherwise called only from responseCallback's "getAction" branch.
	 */
	public void getAction(int actionIndex) throws Throwable {
		// Without an active network the listener, if set, gets a null action and an Error with
		// INTERNET_UNAVAILABLE, and no engine call is made.
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				// The same decodeString arguments appear at every no-network site, so all of them
				// produce the same message text.
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onGetActionResult(null, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[5], encodedData[63], 276);
		try {
			// The command name is set before the command list is passed and before a() is called.
			// Reordering these three calls changes what engineInstance sees at each step.
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getDeclaredMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}
		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		try {
			// A new a$c is created for each request, so values from earlier requests do not carry
			// over.
			command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		// Field a carries the operation number chosen by the calling method: deleteAllActions 0,
		// deleteAction 1, getAction 2, addSignatures and completeRecordSensorToTrainAction 3,
		// identifySignature and completeRecordSensorToIdentifyAction 4, setActions 5,
		// getAllActions 6, resetSignature 7.
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("b").set(command, userId);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("a").setInt(command, 2);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("c").setInt(command, actionIndex);
		cmdList.add(command);

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getDeclaredMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getDeclaredMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}

	}

	/**
	 * Sends one a$c with only the user id and operation 6, since no action index applies.
	 */
	public void getAllActions() throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onGetAllActionsResult(null, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[178], encodedData[63], encodedData[63] | 0x80);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}
		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		try {
			command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
		// This method and the ones after it look up fields with getField, which finds only public
		// members, where getAction uses getDeclaredField.
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 6);
		cmdList.add(command);

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}

	}

	/**
	 * Builds one a$c per ASAction, all with operation 5, and sends them in one list. An empty
	 * actions list still goes through a(ArrayList) and a(), with an empty list. A null actions
	 * list throws NullPointerException after the command name has already been set.
	 */
	public void setActions(ArrayList<ASAction> actions) throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onSetActionsResult(null, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[107], encodedData[4], encodedData[4] | 0x12d);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}
		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		for (int i = 0; i < actions.size(); i++) {

			try {
				command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
			} catch (Throwable throwable) {
				throw throwable.getCause();
			}

			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 5);
			// Field d receives the action text and fields f and g the finger point. These are the
			// fields responseCallback reads back into action, fingerPointX and fingerPointY.
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("d").set(command, actions.get(i).action);
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").setInt(command, actions.get(i).actionIndex);
			// The double is boxed for Field.set, which unboxes it again if f is declared as a
			// primitive double.
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("f").set(command, actions.get(i).fingerPointX);
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("g").set(command, actions.get(i).fingerPointY);
			// With a null strength, field e keeps whatever value the a$c constructor gave it.
			// Otherwise it gets the enum's number, for example 2 for ASStrengthNormal.
			if (actions.get(i).strength != null) {
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("e").setInt(command, actions.get(i).strength.getInt());
			}
			cmdList.add(command);
		}

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}

	}

	/**
	 * Builds one a$c per signature, each with operation 3 and the same actionIndex, and sends them
	 * together. The callback can therefore return one ASAction per submitted signature if the
	 * engine replies per entry.
	 */
	public void addSignatures(ArrayList<ASSignatureData> signatures, int actionIndex) throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onAddSignaturesResult(null, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[178], encodedData[34], encodedData[34] | 0x45);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		for (int i = 0; i < signatures.size(); i++) {

			try {
				command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
			} catch (Throwable throwable) {
				throw throwable.getCause();
			}

			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 3);
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").setInt(command, actionIndex);
			ArrayList<Object> sigList = new ArrayList<Object>();
			// The new list is stored in field i first. The inner loop then reads field i back and
			// appends to it, so the samples end up in the list this command holds.
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredField("i").set(command, sigList);

			// Each ASSensorEvent becomes a seven-string sample in the same layout the sensor
			// listener records: timestamp, then values[0] to values[5]. Any values array shorter
			// than six throws ArrayIndexOutOfBoundsException.
			for (int j = 0; j < signatures.get(i).motions.size(); j++) {
				ASSensorEvent sensorEvent = signatures.get(i).motions.get(j);
				String[] sample = new String[] {String.valueOf(sensorEvent.timestamp),
						String.valueOf(sensorEvent.values[0]), String.valueOf(sensorEvent.values[1]),
						String.valueOf(sensorEvent.values[2]), String.valueOf(sensorEvent.values[3]),
						String.valueOf(sensorEvent.values[4]), String.valueOf(sensorEvent.values[5]) };
				// Reading field i back returns the sigList stored above, so this is the same list
				// on every pass of the inner loop.
				ArrayList<String[]> allSensorValues = (ArrayList<String[]>) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("i").get(command);
				allSensorValues.add(sample);
			}

			cmdList.add(command);
		}

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}
	}

	/**
	 * Sends a single a$c with operation 1 and the given index. A false result with a non-null
	 * Error is what the listener gets on every failure path.
	 */
	public void deleteAction(int actionIndex) throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onDeleteActionResult(false, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[317], -encodedData[19], 268);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		try {
			command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 1);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").setInt(command, actionIndex);
		cmdList.add(command);

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}
	}

	/**
	 * Sends one a$c with operation 0 and no index, covering every action of the stored user id.
	 */
	public void deleteAllActions() throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onDeleteAllActionsResult(false, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[65], -encodedData[19], 316);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}
		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		try {
			command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 0);
		cmdList.add(command);

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}

	}

	/**
	 * Builds exactly one a$c with operation 4 whose field i holds every motion of the signature as
	 * seven-string samples. No action index is set, so field c keeps the a$c constructor's value.
	 */
	public void identifySignature(ASSignatureData signature) throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onIdentifySignatureResult(null, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[7], encodedData[178], 292);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}
		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		try {
			command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 4);
		ArrayList<Object> sigList = new ArrayList<Object>();
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("i").set(command, sigList);

		// A signature with no motions still sends a command, with an empty list in field i.
		for (int i = 0; i < signature.motions.size(); i++) {
			ASSensorEvent sensorEvent = signature.motions.get(i);
			String[] sample = new String[] { String.valueOf(sensorEvent.timestamp),
					String.valueOf(sensorEvent.values[0]), String.valueOf(sensorEvent.values[1]),
					String.valueOf(sensorEvent.values[2]), String.valueOf(sensorEvent.values[3]),
					String.valueOf(sensorEvent.values[4]), String.valueOf(sensorEvent.values[5]) };
			ArrayList<String[]> allSensorValues = (ArrayList<String[]>) ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("i").get(command);
			allSensorValues.add(sample);
		}

		cmdList.add(command);

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}

	}

	/**
	 * Clears the previous recording state and starts both sensors. Without a network it returns
	 * without telling the listener. Without the sensor features it also does nothing, and
	 * recordedSamples keeps its previous value.
	 */
	public void startRecordSensor() {
		if (!isNetworkAvailable()) {
			// without network no recording is started
			return;
		}
		if (sensorsAvailable) {// start recording
			// The buffer, timestamp and value reset happen before registration. Otherwise the
			// first gyroscope event could write a sample built from a previous session's readings.
			recordedSamples = new ArrayList<String[]>();
			lastGyroTimestamp = 0;
			Arrays.fill(sensorValues, 0.0f);

			// The same listener object is registered for both sensors, and one unregisterListener
			// call in the completeRecordSensor methods stops both. SENSOR_DELAY_GAME is the rate
			// hint passed to Android for each sensor.
			sensorManager.registerListener(sensorListener, gyroscope,
					SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Declares no checked exceptions. The catch-all at the end rethrows reflective and engine
	 * exceptions through sneakyThrow. Both the no-network path and the sensor path stop recording
	 * first, so sensors are released even when nothing is sent.
	 */
	public void completeRecordSensorToTrainAction(int actionIndex) {
		try {
			if (!isNetworkAvailable()) {
				// Unregistering happens before the listener is told, so no more samples are added
				// after the error is reported.
				sensorManager.unregisterListener(sensorListener);
				if (resultListener != null) {
					Error err = new Error();
					err.code = Error.INTERNET_UNAVAILABLE;
					err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
					this.resultListener.onCompleteRecordSensorToTrainActionResult(null, err);
				}
				return;
			}
			// If sensors were never available, the listener was never registered, so the
			// SENSOR_UNAVAILABLE branch below has nothing to unregister.
			if (sensorsAvailable) {
				sensorManager.unregisterListener(sensorListener);

				String commandName = decodeString(encodedData[267] + 1, encodedData[1], 75);
				try {
					ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
				} catch (Throwable throwable) {
					throw throwable.getCause();
				}
				ArrayList<Object> cmdList = new ArrayList<Object>();

				Object command;
				try {
					command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
				} catch (Throwable throwable) {
					throw throwable.getCause();
				}

				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
				// Uses operation 3, the same number addSignatures uses. Here the samples come from
				// the recorder instead of from ASSignatureData.
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 3);
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").setInt(command, actionIndex);
				// The recorded list itself is handed over, not a copy. Recording has already
				// stopped, and the next startRecordSensor creates a new list, so this one is not
				// changed afterwards by this class.
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("i").set(command, recordedSamples);
				cmdList.add(command);

				try {
					ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
				} catch (Throwable throwable1) {
					throw throwable1.getCause();
				}
				try {
					ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
				} catch (Throwable throwable2) {
					throw throwable2.getCause();
				}

			} else {
				// Reports SENSOR_UNAVAILABLE with a null action. No command is built and the
				// engine is not called.
				if (resultListener != null) {
					Error err = new Error();
					err.code = Error.SENSOR_UNAVAILABLE;
					// The same decodeString arguments are used in both completeRecordSensor
					// methods, so the two report the same sensor message.
					err.message = decodeString(-encodedData[266], encodedData[118] - 1, encodedData[267] + 1);
					this.resultListener.onCompleteRecordSensorToTrainActionResult(null, err);
				}

			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Mirrors completeRecordSensorToTrainAction but sends operation 4 and no action index. The
	 * listener callback used on its local error paths is
	 * onCompleteRecordSensorToIdentifyActionResult.
	 */
	public void completeRecordSensorToIdentifyAction() {
		try {
			if (!isNetworkAvailable()) {
				sensorManager.unregisterListener(sensorListener);
				if (resultListener != null) {
					Error err = new Error();
					err.code = Error.INTERNET_UNAVAILABLE;
					err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
					this.resultListener.onCompleteRecordSensorToIdentifyActionResult(null, err);
				}
				return;
			}
			if (sensorsAvailable) {
				sensorManager.unregisterListener(sensorListener);

				// The key seed & 0x3c0 evaluates to 128 while seed is 172.
				String commandName = decodeString(-encodedData[281], encodedData[1], seed & 0x3c0);
				try {
					ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
				} catch (Throwable throwable) {
					throw throwable.getCause();
				}
				ArrayList<Object> cmdList = new ArrayList<Object>();

				Object command;
				try {
					command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
				} catch (Throwable throwable) {
					throw throwable.getCause();
				}

				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 4);
				// The recorded samples go into field i just as in the training method. Calling
				// this without a prior startRecordSensor sends whatever recordedSamples holds,
				// possibly null.
				ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("i").set(command, recordedSamples);
				cmdList.add(command);

				try {
					ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance, new Object[] { cmdList });
				} catch (Throwable throwable1) {
					throw throwable1.getCause();
				}
				try {
					ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
				} catch (Throwable throwable2) {
					throw throwable2.getCause();
				}

			} else {
				if (resultListener != null) {
					Error err = new Error();
					err.code = Error.SENSOR_UNAVAILABLE;
					err.message = decodeString(-encodedData[266], encodedData[118] - 1, encodedData[267] + 1);
					this.resultListener.onCompleteRecordSensorToIdentifyActionResult(null, err);
				}

			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Sends one a$c with operation 7 and the given action index. The listener receives a null
	 * action with INTERNET_UNAVAILABLE when there is no network.
	 */
	public void resetSignature(int actionIndex) throws Throwable {
		if (!isNetworkAvailable()) {
			if (resultListener != null) {
				Error err = new Error();
				err.code = Error.INTERNET_UNAVAILABLE;
				err.message = decodeString(encodedData[317], -encodedData[9], encodedData[4]);
				this.resultListener.onResetSignatureResult(null, err);
			}
			return;
		}

		String commandName = decodeString(encodedData[92], encodedData[129], encodedData[129] | 0x2a);
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { String.class }).invoke(engineInstance, new Object[] { commandName });
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}
		ArrayList<Object> cmdList = new ArrayList<Object>();

		Object command;
		try {
			command = ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getDeclaredConstructor().newInstance();
		} catch (Throwable throwable) {
			throw throwable.getCause();
		}

		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("b").set(command, userId);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("a").setInt(command, 7);
		ReflectiveClassLoader.loadClass("com.draterex.webclient.a$c").getField("c").setInt(command, actionIndex);
		cmdList.add(command);

		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a", new Class[] { ArrayList.class }).invoke(engineInstance,
					new Object[] { cmdList });
		} catch (Throwable throwable1) {
			throw throwable1.getCause();
		}
		try {
			ReflectiveClassLoader.loadClass("com.draterex.webclient.a").getMethod("a").invoke(engineInstance);
		} catch (Throwable throwable2) {
			throw throwable2.getCause();
		}

	}

	/**
	 * Looks up the connectivity service on every call instead of caching it, so the answer
	 * reflects the network at call time.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(encodedData[317], encodedData[1], encodedData[1] | 0x87));
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Only the presence of an active network is tested, so any non-null NetworkInfo counts as
		// available.
		if (activeNetworkInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * These bytes serve two roles. decodeString reads runs of them as signed per-character deltas,
	 * and many call sites read single entries as the numeric arguments they pass to decodeString.
	 * Changing any byte can therefore alter both the characters of a string and the position or
	 * length of another.
	 */
	private static final byte[] encodedData = new byte[] {78, 16, -110, 91, 0, 6, -8, 14, -16, -37, 42, -1, -44, 33, 16, -12, 5, -2, 4, -15,
		14, -52, 33, 16, -12, 5, -2, 4, -6, 0, 8, 5, -12, -4, 18, -39, 21, -3, 6, -14, 18, 0, -4, -14, -3, 14, -52,
		33, 16, -12, 5, -2, 0, 6, -8, 14, -16, -37, 33, 16, -12, 5, -2, 12, -11, 13, -4, -7, -6, -55, 57, -8, 16,
		-15, 18, -23, 16, -14, -56, 68, -15, 8, 4, -5, 2, -69, 56, 17, -8, -4, 3, -17, 11, 0, -12, 11, -1, -5, 2,
		-58, -12, -1, 53, 8, -8, -58, 50, 7, 8, 0, -11, -3, -58, 52, 11, -3, -63, 17, 39, 8, -32, 21, -3, -21, 17,
		12, 3, -14, -7, 1, -55, 12, -11, 13, -4, -7, -6, -55, 57, -8, 16, -15, 18, -23, 16, -14, -56, 68, -15, 8, 4,
		-5, 2, -69, 50, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -4, 1, 11, -2, -1, -10, -3, 16, -12, 12, -14,
		10, 4, -3, 14, -52, 42, -1, -44, 33, 16, -12, 5, -2, 4, 11, -3, 2, -5, -8, 14, -16, -20, 18, -3, 11, 2, -15,
		-18, 17, 8, 4, -5, 2, -31, 26, -39, 36, -11, 0, 8, 5, -12, -4, 18, -57, 33, 16, -12, 5, -2, -15, 8, 4, -5,
		2, 2, -1, -18, 21, -3, 6, -14, 18, 0, -4, -14, 13, 11, -3, 2, -5, -8, 14, -16, -20, 18, -3, 11, 2, -15, -18,
		17, 8, 4, -5, 2, -31, 26, -28, 29, -18, 7, 4, -46, 33, 16, -12, 5, -2, -14, 13, -15, 14, -34, 21, -3, 6,
		-14, 18, 0, -4, -14, 33, 4, -12, 5, -2, -79, 82, -15, 8, 4, -5, 2, 0, -84, 64, 16, -14, -70, 84, -8, -14,
		20, -22, 7, 2, -12, 0, 9, -8, -56, 32, -80, 72, 4, 5, -16, 12, -5, -10, 14, -71};

	// each character is the previous one plus the table delta plus one
	private static String decodeString(int message, int key1, int key2) {
		// The first byte of the result is 115 - key1, the length is message + 3, and the deltas
		// start at index 320 - key2. For example, key2 = 300 makes the deltas start at index 20.
		int index = 115 - key1;
		int messageLength = 3 + message;
		byte[] data = encodedData;
		// No bounds check is made. A key2 or message that runs past either end of encodedData
		// throws ArrayIndexOutOfBoundsException.
		int dataOffset = 320 - key2;
		byte[] target = new byte[messageLength];

		int tindex = 0, dataIndex = dataOffset;

		// Each later byte is computed from the previous one. With a first byte of 100 and deltas 0
		// and -2, the bytes are 100, 101 and 100. Sums outside the byte range wrap when cast.
		target[tindex] = (byte) index;
		for (++tindex; tindex < messageLength; tindex++, dataIndex++)
			target[tindex] = (byte) (target[tindex - 1] + data[dataIndex] + 1);

		// String(byte[], int) with hibyte 0 turns each byte into the char with the same low eight
		// bits, so no charset is involved. intern returns the shared instance for equal strings.
		return new String(target, 0).intern();
	}

	// rethrows a checked throwable from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original throwable is thrown as is,
		// and callers of a method without a throws clause can still receive a checked exception.
		throw (T) thrown;
	}

	/**
	 * Filled by responseCallback from a$c fields d, c, f, g, e and h, and read by setActions to
	 * build outgoing a$c objects. Which fields are set depends on the reply branch: for example,
	 * completeRecordSensorToTrainAction sets only strength and
	 * numberOfSignatureStillNeedBeforeVerify.
	 */
	public static class ASAction {
		public int actionIndex;
		public String action;
		public double fingerPointX;
		public double fingerPointY;
		public ASStrength strength;
		/**
		 * Read from field h only in the getAction, getAllActions, addSignatures and
		 * completeRecordSensorToTrainAction branches. Elsewhere it stays 0.
		 */
		public int numberOfSignatureStillNeedBeforeVerify;
	}

	/**
	 * Timestamp and values are written as the first and following six strings of a sample, so
	 * values needs at least six entries, in the gyroscope-then-accelerometer order the recorder
	 * uses.
	 */
	public static class ASSensorEvent {
		public long timestamp;
		public float[] values;
	}

	/**
	 * Each motion becomes one sample string array. A null motions list throws when addSignatures
	 * or identifySignature iterates it.
	 */
	public static class ASSignatureData {
		public ArrayList<ASSensorEvent> motions;
	}

	/**
	 * getInt gives the number written to field e by setActions. responseCallback maps received
	 * numbers back with ranges, so 3 also reads as Weak and 5 or 6 as Weakest even though no
	 * constant carries those values.
	 */
	public enum ASStrength {
		ASStrengthNoData(-1),
		ASStrengthStrongest(0),
		ASStrengthStrong(1),
		ASStrengthNormal(2),
		ASStrengthWeak(4),
		ASStrengthWeakest(7);

		private int value;

		ASStrength(int strength) {
			value = strength;
		}

		/**
		 * Final, and the only way outside the enum to read value. setActions calls it only when
		 * strength is non-null.
		 */
		public final int getInt() {
			return value;
		}
	}

	/**
	 * The codes from SUCCESS down to DIFFERENT_SIGNATURE are compared against or may arrive in a$c
	 * field j. SENSOR_UNAVAILABLE and INTERNET_UNAVAILABLE are set only by this class. HTTP-level
	 * errors instead carry the raw response code, such as 404.
	 */
	public static class Error {
		public static final int SUCCESS = 0;
		public static final int NOT_FOUND = -1;
		public static final int INVALID_LICENSE = -2;
		public static final int INVALID_ACTION_INDEX = -3;
		public static final int INVALID_USER_ID = -4;
		public static final int INVALID_SIGNATURE = -5;
		public static final int DIFFERENT_SIGNATURE = -6;
		/**
		 * These two local codes sit at -100 and -101, below the engine range used by the other
		 * constants.
		 */
		public static final int SENSOR_UNAVAILABLE = -100;
		public static final int INTERNET_UNAVAILABLE = -101;
		public static final String MSG_SENSOR_UNAVAILABLE = "Motion sensors are unavailable.";
		public static final String MSG_INTERNET_UNAVAILABLE = "No internet.";
		public int code;
		public String message;
	}

	/**
	 * Each result method receives either a result with a null Error, an Error with a null or false
	 * result, or, for setActions and addSignatures replies, both a list and an Error. Calls come
	 * from responseCallback or, on local errors, directly from the request methods on the caller's
	 * thread.
	 */
	public interface OnResultListener {
		void onGetActionResult(ASAction action, Error error);

		void onGetAllActionsResult(ArrayList<ASAction> actions, Error error);

		void onSetActionsResult(ArrayList<ASAction> actions, Error error);

		void onAddSignaturesResult(ArrayList<ASAction> actions, Error error);

		void onDeleteActionResult(boolean success, Error error);

		void onDeleteAllActionsResult(boolean success, Error error);

		void onIdentifySignatureResult(ASAction action, Error error);

		void onCompleteRecordSensorToTrainActionResult(ASAction action, Error error);

		void onCompleteRecordSensorToIdentifyActionResult(ASAction action, Error error);

		void onResetSignatureResult(ASAction action, Error error);

		/**
		 * Called only when responseCallback receives a null command, with whatever Error the
		 * response code and error text produced, possibly null.
		 */
		void onHttpError(Error error);
	}
}
