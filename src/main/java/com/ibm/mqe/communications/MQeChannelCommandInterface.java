/*
 * Commands a channel's slave end loads by class name, activates with the channel and request data,
 * then runs to produce reply bytes.
 */
package com.ibm.mqe.communications;

public interface MQeChannelCommandInterface {

	short version[] = {2, 0, 2, 6};

	void activate(MQeChannel channel, byte[] activation) 
	  throws Exception;

	/**
	 * The channel encodes the returned bytes as reply data; null passes through unencoded.
	 */
	byte[] processCommand(byte[] parameters)
	  throws Exception;

}
