/*
 * Exercises parameters and channels without Robolectric: constant channels from JSON, linear
 * channels driven by the global render clock, and nodes that fill their parms from JSON or a
 * fallback. Each refusal is checked against its exact message through assertRefused, so any change
 * to a message text breaks these tests.
 */
package com.zalbevex.androidlib.parm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbevex.androidlib.opengl.GLNode;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Job 15: parameters, their channels and the nodes that hold them. */
public class ParmTest {

	/**
	 * Passes only if the action throws a RuntimeException whose message equals the given text
	 * exactly.
	 */
	private static void assertRefused(Runnable action, String message) {
		try {
			action.run();
			fail("expected: " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void constantChannelFromJsonHoldsItsValue() throws JSONException {
		Channel channel = Channel.fromJson(new JSONObject("{\"type\": \"ConstantChannel\", \"valuetype\": \"double\", \"value\": 2.5}"));
		assertEquals(2.5, channel.getValueDouble(), 0);
		// A parm built from one channel takes that channel's value type, and setValue on channel 0
		// replaces its value.
		Parm parm = new Parm(channel);
		assertEquals(Channel.VALUETYPE_DOUBLE, parm.getValueType());
		parm.setValue(0, 4.0);
		assertEquals(4.0, parm.getValueDouble(), 0);

		assertRefused(channel::getValueInt, "Wrong value type for parameter");
		// The cast to Object selects the general setValue, so the String is checked against the
		// double value type and refused.
		assertRefused(() -> parm.setValue(0, (Object) "text"), "The supplied default value's type doesn't match this parm's value type");
		assertRefused(() -> parm.setChannel(0, new ConstantChannel(Channel.VALUETYPE_INT)),
				"The supplied channel's valueType doesn't match this parms valueType");
		// The parm has only one channel, so index 1 is out of range.
		assertRefused(() -> parm.getChannel(1), "Trying to access channel that doesn't exist.");
	}

	@Test
	public void channelsRefuseAnUnknownValueType() throws JSONException {
		assertRefused(() -> new ConstantChannel(7), "invalid valueType");
		try {
			// Value type names are case-sensitive: "double" loads above, but "Double" throws
			// JSONException.
			Channel.getValueTypeFromJson(new JSONObject("{\"valuetype\": \"Double\"}"));
			fail("a misspelt value type was taken");
		} catch (JSONException expected) {
		}
		// All channels of one parm must share a value type.
		assertRefused(() -> new Parm(2, new Channel[] {new ConstantChannel(Channel.VALUETYPE_INT), new ConstantChannel(Channel.VALUETYPE_STRING)}),
				"Inconsistent value types on channels");
	}

	@Test
	public void linearChannelFollowsTheRenderClock() {
		RenderContext clock = RenderContext.getGlobalContext();
		double frame = clock.getFrame();
		// The global clock is shared, so its frame is restored in finally for later tests.
		try {
			clock.setFrame(10);
			// A frame-based channel gives 1.0 + 0.5 × frame 10 = 6.0.
			assertEquals(6.0, new LinearChannel(LinearChannel.MODE_FRAMEBASED, 1.0, 0.5).getValueDouble(), 1e-9);
			clock.setTime(2.0);
			// A time of 2 seconds gives frame 48, so the clock runs at 24 frames per second; the
			// time-based channel then gives 0 + 1 × 2 = 2.0.
			assertEquals(48, clock.getFrame(), 1e-9);
			assertEquals(2.0, new LinearChannel(LinearChannel.MODE_TIMEBASED, 0, 1).getValueDouble(), 1e-9);
			assertRefused(() -> new LinearChannel(LinearChannel.MODE_FRAMEBASED, 0, 1).setValue(3.0),
					"Channel doesn't allow setting values directly");
		} finally {
			clock.setFrame(frame);
		}
	}

	/** A node that loads its parms' channels, as a shader built from a scene would. */
	static class Node extends GLNode {
		/**
		 * Exposes the protected loadChannels to the test.
		 */
		void load(String parm, JSONObject channels, Object fallback) throws JSONException {
			loadChannels(parm, channels, fallback);
		}
	}

	@Test
	public void nodeParmsTakeChannelsFromJsonOrTheirFallback() throws JSONException {
		Node node = new Node();
		node.addParm("speed", new Parm(Channel.VALUETYPE_DOUBLE));
		node.addParm("size", new Parm(Channel.VALUETYPE_INT));

		node.load("speed", new JSONObject("{\"speed\": {\"type\": \"ConstantChannel\", \"valuetype\": \"double\", \"value\": 3.5}}"), 1.0);
		assertEquals(3.5, node.getParm("speed").getValueDouble(), 0);
		// An object with no entry for the parm, and likewise a null object, leaves the parm
		// holding the fallback value.
		node.load("size", new JSONObject("{}"), 8);
		assertEquals(8, node.getParm("size").getValueInt());
		node.load("size", null, 9);
		assertEquals(9, node.getParm("size").getValueInt());

		assertRefused(() -> node.getParm("colour"), "Parameter 'colour' doesn't exist");
		assertTrue(node.getParm("speed").getChannel(0) instanceof ConstantChannel);
	}
}
