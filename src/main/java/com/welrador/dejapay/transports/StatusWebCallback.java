/*
 * Maps the reply to a terminal status query onto a transport State, and always delivers exactly
 * one State to the callback.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.ICallback;

public final class StatusWebCallback implements IWebCallback<WebResponse<String>> {
   public final ICallback<IJalvarioTransport.State> callback;

   @Override
   public final void success(WebResponse<String> response) {
      try {
         boolean online;
         // A body equal to Online in any letter case means Connected, and any other body means
         // Disconnected; a null body throws and ends in None through the catch.
         if(response.getData().equalsIgnoreCase("Online")) {
            online = true;
         } else {
            online = false;
         }

         ICallback<IJalvarioTransport.State> target = this.callback;
         IJalvarioTransport.State state;
         if(online) {
            state = IJalvarioTransport.State.Connected;
         } else {
            state = IJalvarioTransport.State.Disconnected;
         }

         target.call(state);
      } catch (Exception e) {
         e.printStackTrace();
         this.callback.call(IJalvarioTransport.State.None);
      }

   }

   @Override
   public final void failure(Throwable error) {
      // A failed request reports None.
      this.callback.call(IJalvarioTransport.State.None);
   }

   public StatusWebCallback(ICallback<IJalvarioTransport.State> callback) {
      super();
      this.callback = callback;
   }
}
