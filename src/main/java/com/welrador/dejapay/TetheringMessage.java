/*
 * Queue item for TetheringThread. Each constructor fixes the command and fills only the fields
 * that command uses: OpenSocket takes host, port and security, and SendData takes protocol, bytes,
 * payment type and callback wrapper. Unused fields stay null or zero.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionResponse;

public final class TetheringMessage {
	public final TetheringThread.QueueCommand command;

	public String host;
	public int port;
	public String security;

	public JalvarioTransactionResponse.TetheringProtocol protocol;
	public byte[] data;
	public CallbackWrapper callback;
	public JalvarioPaymentType paymentType;

	public TetheringMessage(TetheringThread.QueueCommand command) {
		this.command = command;
	}

	public TetheringMessage(String host, int port, String security) {
		this.command = TetheringThread.QueueCommand.OpenSocket;
		this.host = host;
		this.port = port;
		this.security = security;
	}

	public TetheringMessage(JalvarioTransactionResponse.TetheringProtocol protocol, byte[] data, JalvarioPaymentType paymentType, CallbackWrapper callback) {
		this.command = TetheringThread.QueueCommand.SendData;
		this.protocol = protocol;
		this.data = data;
		this.callback = callback;
		this.paymentType = paymentType;
	}
}
