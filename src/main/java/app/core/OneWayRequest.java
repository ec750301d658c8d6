/*
 * Service request that expects only an acknowledgement: a reply bundle with ack set to true
 * completes it with null, and anything else fails it with error code 4.
 */
package app.core;

import android.os.Bundle;

final class OneWayRequest extends ServiceRequest {
   OneWayRequest(int serviceId, int rpcId, Bundle args) {
      super(serviceId, rpcId, args);
   }

   @Override
   final void handleReply(Bundle bundle) {
      if (bundle.getBoolean("ack", false)) {
         this.complete(null);
      } else {
         this.fail(new ServiceError(4, "Invalid response to one way request", null));
      }

   }

   @Override
   final boolean isOneWay() {
      return true;
   }
}
