package com.zalbevex.androidlib.opengl;

import com.zalbevex.androidlib.parm.Channel;
import com.zalbevex.androidlib.parm.ConstantChannel;
import com.zalbevex.androidlib.parm.Parm;
import com.zalbevex.androidlib.parm.ParmMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named parameters. An unknown name is an error, not null.
 */
public class GLNode implements ParmMap {

	private Map<String, Parm> mParms;
	
	public GLNode() {
		mParms = new HashMap<String, Parm>();
	}
	
	@Override
	public Parm getParm(String name) {
		Parm outParm = mParms.get(name);
		// if parm was not found, raise exception
		if(outParm == null) {
			throw new IllegalArgumentException("Parameter '" + name + "' doesn't exist");
		}
		
		return mParms.get(name);
	}

	/**
	 * Add a parameter to this node
	 * 
	 * @param name		name of parameter
	 * @param parm		parameter object
	 */
	public void addParm(String name, Parm parm) {
		// A parameter with an existing name replaces the old one.
		mParms.put(name, parm);
	}

	/**
	 * Load channel for specified parameter
	 * 
	 * @param parmName
	 * @param channelsJson
	 * @param defaultValue
	 * @throws JSONException
	 */
	protected void loadChannels(String parmName, JSONObject channelsJson, Object defaultValue) throws JSONException {
		// Without a channels object only the value is set and the existing channel is kept. An
		// object lacking this parameter gives a constant channel holding defaultValue.
		if(channelsJson != null) {
			setChannel(getParm(parmName), 0, channelsJson.optJSONObject(parmName), defaultValue);
		} else {
			getParm(parmName).setValue(0, defaultValue);
		}
	}

	/**
	 * Set a channel for a parameter component to constant or specified
	 * 
	 * @param parm			Parm that channel will be applied to
	 * @param component		component of parm
	 * @param channelJson	channel (or null for constant value)
	 * @param value			value to set to parm if channel is constant
	 * @throws JSONException
	 */
	private void setChannel(Parm parm, int component, JSONObject channelJson, Object value) throws JSONException {
		// no channel defined: use a constant channel holding the fallback value
		if(channelJson == null) {
			// This branch always targets component 0. Only the JSON branch uses the component
			// argument.
			parm.setChannel(0, new ConstantChannel(parm.getValueType()));
			parm.setValue(0, value);
		} else {
			parm.setChannel(component, Channel.fromJson(channelJson));
		}
	}
}
