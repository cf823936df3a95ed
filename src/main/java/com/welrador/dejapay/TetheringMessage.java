/*
 * Queue item for TetheringThread. Each constructor fixes the command and fills only the fields
 * that command uses: OpenSocket takes host, port and name, and SendData takes protocol, bytes,
 * payment type and callback marker. Unused fields stay null or zero.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionResponse;

public final class TetheringMessage {
	public final TetheringThread.QueueCommand command;

	public String host;
	public int port;
	public String name;

	public JalvarioTransactionResponse.TetheringProtocol protocol;
	public byte[] data;
	public Marker callback;
	public JalvarioPaymentType paymentType;

	public TetheringMessage(TetheringThread.QueueCommand command) {
		this.command = command;
	}

	public TetheringMessage(String host, int port, String name) {
		this.command = TetheringThread.QueueCommand.OpenSocket;
		this.host = host;
		this.port = port;
		this.name = name;
	}

	public TetheringMessage(JalvarioTransactionResponse.TetheringProtocol protocol, byte[] data, JalvarioPaymentType paymentType, Marker callback) {
		this.command = TetheringThread.QueueCommand.SendData;
		this.protocol = protocol;
		this.data = data;
		this.callback = callback;
		this.paymentType = paymentType;
	}
}
