/*
 * Handles the terminal's answer to a transaction-records query. It logs the raw message, parses it
 * with the terminal's records convertor, numbers each record and forwards the list. If parsing
 * yields null, it reports an invalid-response error instead. Transport failures are written to the
 * error log and then forwarded.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionRecord;
import com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords;
import com.welrador.dejapay.transports.ITransportCallback;

public final class SpinRecordsCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  /**
   * Number given to the first returned record. The records that follow count up from it.
   */
  public final int startNumber;
  public final JalvarioTerminal terminal;
  
  public SpinRecordsCallback(JalvarioTerminal terminal, int startNumber, IRequestCallback callback)
  {
    this.terminal = terminal;
    this.startNumber = startNumber;
    this.callback = callback;
  }
  
  @Override
  public final void onError(JalvarioThrowable throwable)
  {
    this.terminal.logger.e(throwable, "[TERMINAL] SPIN request failed");
    this.callback.onError(throwable);
  }
  
  @Override
  public final void onResponse(String message)
  {
    this.terminal.logger.d("[TERMINAL] Received response: %s", message);
    JalvarioResponseTransactionRecords records = this.terminal.getTransactionRecordsConvertor.deserialize(message);
    if (records != null)
    {
      // Records are numbered consecutively, beginning with the requested start number
      int number = this.startNumber;
      for (JalvarioTransactionRecord record : records.getRecords())
      {
        // Example: with startNumber 5 and three records, they get 5, 6 and 7. Numbering finishes
        // before onResponse, so the caller only ever sees numbered records.
        record.setTransNumber(number);
        number++;
      }
      // An empty record list skips the loop and is still forwarded as a successful result.
      this.callback.onResponse(records);
    }
    else
    {
      // Two separate exception instances are made, one for the log entry and one for the caller.
      this.terminal.logger.e(new JalvarioInvalidResponseException(), "[TERMINAL] SPIN response is invalid");
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}
