/*
 * Exercises ASEngine end to end under Robolectric. Each test sets how a local HttpServer answers
 * through the volatile status, echoCommand and results fields, then calls one engine method. It
 * then checks the JSON request the responder queued and the listener call the proxy queued. The
 * @Before method points the client a at the responder through the URL system property, and @After
 * clears it. entry() and call() block up to five seconds, since the request and the callback
 * arrive on other threads.
 */
package com.draterex.webclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draterex.webclient.ASEngine.ASAction;
import com.draterex.webclient.ASEngine.ASSensorEvent;
import com.draterex.webclient.ASEngine.ASSignatureData;
import com.draterex.webclient.ASEngine.ASStrength;
import com.draterex.webclient.ASEngine.OnResultListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs each job from ASEngine through the engine a to a small HTTP responder that answers as the
 * remote service would behind its licence check, and back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ASEngineTest {
	/**
	 * Filled by the responder's handler thread, with one parsed body per request received.
	 */
	private final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
	/**
	 * Each element is the method name, the first argument, and then the second argument or the
	 * first one again, filled by the listener proxy.
	 */
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
	/**
	 * Volatile because the responder reads these on its own thread while tests change them between
	 * calls.
	 */
	private volatile int status = 200;
	private volatile boolean echoCommand = true;
	/**
	 * Parsed as a JSON array for every reply. The tests write it with unquoted keys and single
	 * quotes, which org.json's lenient parser accepts.
	 */
	private volatile String results = "[]";
	private HttpServer server;
	private Context context;
	private SensorManager sensorManager;
	private Sensor gyroscope;
	private Sensor accelerometer;

	@Before
	public void startResponder() throws IOException {
		// Port 0 lets the system pick a free port, which is read back when building the URL
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
				requests.add(request);
				// Every request gets the same configured results, whatever its command or entries.
				JSONObject reply = new JSONObject().put("results", new JSONArray(results));
				if (echoCommand) {
					reply.put("command", request.getString("command"));
				}
				body = reply.toString().getBytes(UTF_8);
			} catch (JSONException e) {
				// The handler may throw only IOException, so a malformed body or results string is
				// wrapped.
				throw new IOException(e);
			}
			// The body is sent even with a non-200 status; the client a never reads it in that
			// case.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// a reads this property only in its constructor, so it has to be set before an engine
		// creates a client.
		System.setProperty("com.draterex.webclient.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		context = RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@After
	public void stopResponder() {
		server.stop(0);
		// Cleared so a later test cannot reach the port of a stopped server.
		System.clearProperty("com.draterex.webclient.url");
	}

	private ASEngine engine(boolean motionSensors) {
		// Declares both features and adds both sensors before the engine is created. With false
		// the device has none, which the sensor-unavailable test relies on.
		if (motionSensors) {
			shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
			shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
			gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
			accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensorManager).addSensor(gyroscope);
			shadowOf(sensorManager).addSensor(accelerometer);
		}
		ASEngine engine = new ASEngine(context, "licence-key");
		engine.setOnResultListener((OnResultListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnResultListener.class }, (proxy, method, args) -> {
					// For a two-argument listener method this stores both arguments. For a
					// one-argument method 1 % 1 is 0, so the single argument is stored twice;
					// onHttpError(e) gives {"onHttpError", e, e}.
					calls.add(new Object[] { method.getName(), args[0], args[1 % args.length] });
					return null;
				}));
		// Sets the user id that entry() expects in field b of every sent entry.
		engine.identify("user-1");
		return engine;
	}

	/** The one request sent, checked for the licence and package name; returns its first entry. */
	private JSONObject entry(int count) throws Exception {
		// Waits because the request is posted from a's worker thread.
		JSONObject request = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull("no request reached the service", request);
		assertEquals("licence-key", request.getString("license"));
		assertEquals(context.getPackageName(), request.getString("packageName"));
		JSONArray entries = request.getJSONArray("entries");
		assertEquals(count, entries.length());
		for (int n = 0; n < count; n++) {
			assertEquals("user-1", entries.getJSONObject(n).getString("b"));
		}
		// Only the first entry is returned; tests that send several entries check the others only
		// for the user id.
		return entries.getJSONObject(0);
	}

	/** Waits for the next listener call, which must be the one named; returns its result and error. */
	private Object[] call(String listenerMethod) throws InterruptedException {
		// Calls must arrive in the order they are asserted, since each is taken from the head of
		// the queue.
		Object[] call = calls.poll(5, TimeUnit.SECONDS);
		assertNotNull("no listener call " + listenerMethod, call);
		assertEquals(listenerMethod, call[0]);
		return new Object[] { call[1], call[2] };
	}

	/**
	 * Valid only for two-argument listener methods, whose error is the second argument.
	 */
	private static ASEngine.Error error(Object[] call) {
		return (ASEngine.Error) call[1];
	}

	private static ASSignatureData signature(long... timestamps) {
		ASSignatureData signature = new ASSignatureData();
		signature.motions = new ArrayList<>();
		for (long timestamp : timestamps) {
			ASSensorEvent event = new ASSensorEvent();
			event.timestamp = timestamp;
			// The first value repeats the timestamp. So signature(10) sends the row
			// ["10","10.0","1.0","2.0","3.0","4.0","5.0"]: the timestamp as text, then the six
			// values.
			event.values = new float[] { timestamp, 1, 2, 3, 4, 5 };
			signature.motions.add(event);
		}
		return signature;
	}

	private void send(Sensor sensor, long timestamp, float... values) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp).setValues(values).build());
	}

	@Test
	public void getActionSendsIndexAndMapsResult() throws Throwable {
		ASEngine engine = engine(false);
		assertFalse(engine.apiVersion().isEmpty());
		results = "[{c:3,d:'wave',e:1,f:1.5,g:2.5,h:2,j:0}]";
		// getAction sends request kind 2 with the index in c. The reply maps back through c, d, e,
		// f, g and h.
		engine.getAction(3);
		JSONObject entry = entry(1);
		assertEquals(2, entry.getInt("a"));
		assertEquals(3, entry.getInt("c"));
		Object[] call = call("onGetActionResult");
		assertNull(error(call));
		ASAction action = (ASAction) call[0];
		assertEquals("wave", action.action);
		assertEquals(3, action.actionIndex);
		assertEquals(1.5, action.fingerPointX, 0);
		assertEquals(2.5, action.fingerPointY, 0);
		assertEquals(ASStrength.ASStrengthStrong, action.strength);
		assertEquals(2, action.numberOfSignatureStillNeedBeforeVerify);
	}

	@Test
	public void getAllActionsListsEveryResult() throws Throwable {
		ASEngine engine = engine(false);
		results = "[{c:0,d:'wave',e:0,h:1,j:0},{c:1,d:'shake',e:2,h:0,j:0}]";
		// getAllActions sends kind 6, and each reply object becomes one ASAction, in order.
		engine.getAllActions();
		assertEquals(6, entry(1).getInt("a"));
		Object[] call = call("onGetAllActionsResult");
		assertNull(error(call));
		ArrayList<?> actions = (ArrayList<?>) call[0];
		assertEquals(2, actions.size());
		assertEquals("shake", ((ASAction) actions.get(1)).action);
		assertEquals(1, ((ASAction) actions.get(1)).actionIndex);
		assertEquals(ASStrength.ASStrengthNormal, ((ASAction) actions.get(1)).strength);
		assertEquals(1, ((ASAction) actions.get(0)).numberOfSignatureStillNeedBeforeVerify);
	}

	@Test
	public void setActionsSendsEachAction() throws Throwable {
		ASEngine engine = engine(false);
		ASAction wave = new ASAction();
		wave.action = "wave";
		wave.actionIndex = 4;
		wave.fingerPointX = 0.25;
		wave.fingerPointY = 0.75;
		wave.strength = ASStrength.ASStrengthWeak;
		ASAction shake = new ASAction();
		shake.action = "shake";
		shake.actionIndex = 5;
		results = "[{c:4,d:'wave',e:4,f:0.25,g:0.75,j:0},{c:5,d:'shake',j:0}]";
		// Sends kind 5 with one entry per action, each strength sent as its getInt() value.
		engine.setActions(new ArrayList<>(Arrays.asList(wave, shake)));
		JSONObject entry = entry(2);
		assertEquals(5, entry.getInt("a"));
		assertEquals("wave", entry.getString("d"));
		assertEquals(4, entry.getInt("c"));
		assertEquals(ASStrength.ASStrengthWeak.getInt(), entry.getInt("e"));
		assertEquals(0.25, entry.getDouble("f"), 0);
		assertEquals(0.75, entry.getDouble("g"), 0);
		Object[] call = call("onSetActionsResult");
		assertNull(error(call));
		ArrayList<?> actions = (ArrayList<?>) call[0];
		assertEquals(2, actions.size());
		assertEquals(ASStrength.ASStrengthWeak, ((ASAction) actions.get(0)).strength);
		assertEquals(0.75, ((ASAction) actions.get(0)).fingerPointY, 0);
		assertEquals("shake", ((ASAction) actions.get(1)).action);
	}

	@Test
	public void addSignaturesSendsRowsForTheAction() throws Throwable {
		ASEngine engine = engine(false);
		results = "[{c:2,d:'wave',e:5,h:1,j:0}]";
		// Two signatures give two entries of kind 3, the first carrying the rows of signature(10,
		// 20). The reply's e of 5 maps to ASStrengthWeakest.
		engine.addSignatures(new ArrayList<>(Arrays.asList(signature(10, 20), signature(30))), 2);
		JSONObject entry = entry(2);
		assertEquals(3, entry.getInt("a"));
		assertEquals(2, entry.getInt("c"));
		assertEquals("[[\"10\",\"10.0\",\"1.0\",\"2.0\",\"3.0\",\"4.0\",\"5.0\"],"
				+ "[\"20\",\"20.0\",\"1.0\",\"2.0\",\"3.0\",\"4.0\",\"5.0\"]]", entry.getJSONArray("i").toString());
		Object[] call = call("onAddSignaturesResult");
		assertNull(error(call));
		ASAction action = (ASAction) ((ArrayList<?>) call[0]).get(0);
		assertEquals(ASStrength.ASStrengthWeakest, action.strength);
		assertEquals(1, action.numberOfSignatureStillNeedBeforeVerify);
		assertEquals("wave", action.action);
	}

	@Test
	public void deleteActionAndDeleteAllActionsReportSuccess() throws Throwable {
		ASEngine engine = engine(false);
		results = "[{j:0}]";
		// deleteAction sends kind 1 with the index in c, and deleteAllActions sends kind 0. A
		// result code of 0 reports TRUE with no error.
		engine.deleteAction(6);
		JSONObject entry = entry(1);
		assertEquals(1, entry.getInt("a"));
		assertEquals(6, entry.getInt("c"));
		Object[] call = call("onDeleteActionResult");
		assertEquals(Boolean.TRUE, call[0]);
		assertNull(error(call));

		engine.deleteAllActions();
		assertEquals(0, entry(1).getInt("a"));
		call = call("onDeleteAllActionsResult");
		assertEquals(Boolean.TRUE, call[0]);
		assertNull(error(call));
	}

	@Test
	public void identifySignatureSendsRowsAndMapsMatch() throws Throwable {
		ASEngine engine = engine(false);
		results = "[{c:1,d:'shake',e:3,f:0.5,g:0.5,j:0}]";
		// Kind 4 with one row per motion; the third row starts with the third timestamp, 60.
		engine.identifySignature(signature(40, 50, 60));
		JSONObject entry = entry(1);
		assertEquals(4, entry.getInt("a"));
		assertEquals(3, entry.getJSONArray("i").length());
		assertEquals("60", entry.getJSONArray("i").getJSONArray(2).getString(0));
		Object[] call = call("onIdentifySignatureResult");
		assertNull(error(call));
		ASAction action = (ASAction) call[0];
		assertEquals("shake", action.action);
		assertEquals(1, action.actionIndex);
		assertEquals(ASStrength.ASStrengthWeak, action.strength);
	}

	@Test
	public void resetSignatureSendsIndex() throws Throwable {
		ASEngine engine = engine(false);
		results = "[{c:7,d:'tap',e:2,j:0}]";
		// The index 7 equals resetSignature's kind, 7, so a and c both hold 7 but are checked
		// separately.
		engine.resetSignature(7);
		JSONObject entry = entry(1);
		assertEquals(7, entry.getInt("a"));
		assertEquals(7, entry.getInt("c"));
		Object[] call = call("onResetSignatureResult");
		assertNull(error(call));
		assertEquals("tap", ((ASAction) call[0]).action);
		assertEquals(ASStrength.ASStrengthNormal, ((ASAction) call[0]).strength);
	}

	@Test
	public void recordThenTrainSendsRowsWrittenAtEachNextGyroscopeEvent() throws Exception {
		ASEngine engine = engine(true);
		engine.startRecordSensor();
		// The expected rows trace the recording. The gyroscope event at 20 writes the row for
		// timestamp 10 from gyroscope 1,2,3 and accelerometer 4,5,6. The event at 30 writes the
		// row for 20 from 7,8,9 and 10,11,12. The reading at 30 is never written, since no
		// gyroscope event follows it.
		send(gyroscope, 10, 1, 2, 3);
		send(accelerometer, 11, 4, 5, 6);
		send(gyroscope, 20, 7, 8, 9);
		send(accelerometer, 21, 10, 11, 12);
		send(gyroscope, 30, 13, 14, 15);
		// e:0 maps to ASStrengthStrongest. The reply has no c or d, so a returns them as 0 and
		// null.
		results = "[{e:0,h:4,j:0}]";
		// Training from a recording sends kind 3, like addSignatures, with the index in c.
		engine.completeRecordSensorToTrainAction(2);
		JSONObject entry = entry(1);
		assertEquals(3, entry.getInt("a"));
		assertEquals(2, entry.getInt("c"));
		assertEquals("[[\"10\",\"1.0\",\"2.0\",\"3.0\",\"4.0\",\"5.0\",\"6.0\"],"
				+ "[\"20\",\"7.0\",\"8.0\",\"9.0\",\"10.0\",\"11.0\",\"12.0\"]]", entry.getJSONArray("i").toString());
		Object[] call = call("onCompleteRecordSensorToTrainActionResult");
		assertNull(error(call));
		assertEquals(ASStrength.ASStrengthStrongest, ((ASAction) call[0]).strength);
		assertEquals(4, ((ASAction) call[0]).numberOfSignatureStillNeedBeforeVerify);
	}

	@Test
	public void recordThenIdentifySendsRecording() throws Exception {
		ASEngine engine = engine(true);
		engine.startRecordSensor();
		send(gyroscope, 10, 1, 2, 3);
		// Only the second gyroscope event writes a row, so the request holds one; identifying a
		// recording sends kind 4.
		send(gyroscope, 20, 4, 5, 6);
		results = "[{c:3,d:'circle',e:1,j:0}]";
		engine.completeRecordSensorToIdentifyAction();
		JSONObject entry = entry(1);
		assertEquals(4, entry.getInt("a"));
		assertEquals(1, entry.getJSONArray("i").length());
		Object[] call = call("onCompleteRecordSensorToIdentifyActionResult");
		assertNull(error(call));
		assertEquals("circle", ((ASAction) call[0]).action);
		assertEquals(3, ((ASAction) call[0]).actionIndex);
	}

	@Test
	public void strengthMapsRangesToLevels() throws Throwable {
		ASEngine engine = engine(false);
		// Traces the range mapping for e: -1 and -5 give NoData, 0 Strongest, 1 Strong, 2 Normal,
		// 3 and 4 Weak, 5 and 7 Weakest, and 8 NoData. Only the first object has j, but an absent
		// j reads as 0, so every result counts as success.
		results = "[{e:-1,j:0},{e:0},{e:1},{e:2},{e:3},{e:4},{e:5},{e:7},{e:8},{e:-5}]";
		engine.getAllActions();
		ArrayList<?> actions = (ArrayList<?>) call("onGetAllActionsResult")[0];
		ASStrength[] expected = { ASStrength.ASStrengthNoData, ASStrength.ASStrengthStrongest,
				ASStrength.ASStrengthStrong, ASStrength.ASStrengthNormal, ASStrength.ASStrengthWeak,
				ASStrength.ASStrengthWeak, ASStrength.ASStrengthWeakest, ASStrength.ASStrengthWeakest,
				ASStrength.ASStrengthNoData, ASStrength.ASStrengthNoData };
		assertEquals(expected.length, actions.size());
		for (int n = 0; n < expected.length; n++) {
			assertEquals("strength " + n, expected[n], ((ASAction) actions.get(n)).strength);
		}
	}

	@Test
	public void resultCodeReachesListenerWithMessage() throws Throwable {
		ASEngine engine = engine(false);
		// A j of -2 becomes INVALID_LICENSE with k as the message, and most listener methods then
		// get a null result.
		results = "[{c:1,d:'wave',j:-2,k:'licence refused'}]";

		engine.getAction(1);
		Object[] call = call("onGetActionResult");
		assertNull(call[0]);
		assertEquals(ASEngine.Error.INVALID_LICENSE, error(call).code);
		assertEquals("licence refused", error(call).message);

		engine.getAllActions();
		call = call("onGetAllActionsResult");
		assertNull(call[0]);
		assertEquals(ASEngine.Error.INVALID_LICENSE, error(call).code);

		// setActions and addSignatures hand on the list along with the error.
		engine.setActions(new ArrayList<>());
		call = call("onSetActionsResult");
		// One element because the reply had one result, though an empty list was sent.
		assertEquals(1, ((ArrayList<?>) call[0]).size());
		assertEquals("licence refused", error(call).message);

		engine.deleteAction(1);
		call = call("onDeleteActionResult");
		// A failed delete is reported as FALSE rather than null.
		assertEquals(Boolean.FALSE, call[0]);
		assertEquals(ASEngine.Error.INVALID_LICENSE, error(call).code);

		engine.identifySignature(signature(1));
		call = call("onIdentifySignatureResult");
		assertNull(call[0]);
		assertEquals(ASEngine.Error.INVALID_LICENSE, error(call).code);
	}

	@Test
	public void offlineReportsAtOnceWithoutRequest() throws Throwable {
		ASEngine engine = engine(true);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A recording started online stops listening when the network is gone at completion.
		engine.startRecordSensor();
		// A null active network makes the engine treat the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		engine.completeRecordSensorToIdentifyAction();
		// poll() without waiting works because the offline error is reported before completion
		// returns. Index 2 holds the error of this two-argument call.
		assertEquals(ASEngine.Error.INTERNET_UNAVAILABLE, ((ASEngine.Error) calls.poll()[2]).code);
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		// Restored only so the next recording starts online.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		engine.startRecordSensor();
		// Left offline from here to the end, so the getAction and the recording after it also
		// fail.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		engine.completeRecordSensorToTrainAction(1);
		assertEquals(ASEngine.Error.INTERNET_UNAVAILABLE, ((ASEngine.Error) calls.poll()[2]).code);
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

		engine.getAction(1);
		Object[] call = calls.poll();
		assertNotNull("offline is reported synchronously", call);
		assertEquals("onGetActionResult", call[0]);
		assertEquals(ASEngine.Error.INTERNET_UNAVAILABLE, ((ASEngine.Error) call[2]).code);
		assertEquals(ASEngine.Error.MSG_INTERNET_UNAVAILABLE, ((ASEngine.Error) call[2]).message);
		engine.startRecordSensor();
		engine.completeRecordSensorToTrainAction(1);
		assertEquals(ASEngine.Error.INTERNET_UNAVAILABLE, ((ASEngine.Error) calls.poll()[2]).code);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void missingMotionSensorsReportSensorUnavailable() throws Exception {
		// Without the features and sensors added, both completions report SENSOR_UNAVAILABLE even
		// though the device is online.
		ASEngine engine = engine(false);
		engine.startRecordSensor();
		engine.completeRecordSensorToTrainAction(1);
		Object[] call = call("onCompleteRecordSensorToTrainActionResult");
		assertNull(call[0]);
		assertEquals(ASEngine.Error.SENSOR_UNAVAILABLE, error(call).code);
		assertEquals(ASEngine.Error.MSG_SENSOR_UNAVAILABLE, error(call).message);
		engine.completeRecordSensorToIdentifyAction();
		assertEquals(ASEngine.Error.SENSOR_UNAVAILABLE, error(call("onCompleteRecordSensorToIdentifyActionResult")).code);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void failedExchangesReachOnHttpError() throws Throwable {
		ASEngine engine = engine(false);
		// Any non-200 status reaches onHttpError with that status as the code.
		status = 500;
		engine.getAllActions();
		ASEngine.Error error = (ASEngine.Error) call("onHttpError")[0];
		assertEquals(500, error.code);
		assertEquals("HTTP error", error.message);

		status = 200;
		// A 200 reply without a command reaches onHttpError with a null argument, since a hands on
		// a null command in that case.
		echoCommand = false;
		engine.getAllActions();
		assertNull(call("onHttpError")[0]);

		// With the server stopped, the connection fails in a, which reports code 0 and the
		// exception's message.
		server.stop(0);
		engine.deleteAction(1);
		error = (ASEngine.Error) call("onHttpError")[0];
		assertEquals(0, error.code);
		assertNotNull(error.message);
	}
}
