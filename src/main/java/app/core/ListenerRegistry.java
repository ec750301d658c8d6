/*
 * Tracks a pending request for each pair of response class and string key, where each request
 * holds one job and a list of listeners. Callers register or attach listeners, then drain them
 * first-in-first-out with pollListener, which drops the entry once its list is empty.
 * removeAndCancel drops an entry and passes its job to nH.a_2.a. Every method that touches the map
 * synchronizes on the registry, so the ConcurrentHashMap is not the only guard.
 */
package app.core;

import app.core.iF;
import app.core.nH;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ListenerRegistry {
   private final ConcurrentHashMap listenersByKey = new ConcurrentHashMap();

   public final synchronized void register(Class responseClass, RequestListener requestListener, nH job, String key) {
      iF.f(responseClass, "responseClass");
      iF.f(requestListener, "requestListener");
      iF.f(job, "job");
      // If an entry already exists, the new job is ignored and the listener joins the existing
      // request. A fresh ResponseKey is built for every lookup, so it must compare equal by value
      // for lookups to match. The put below maps the same key to the same request again.
      PendingRequest pendingRequest = (PendingRequest)this.listenersByKey.get(new ResponseKey(responseClass, key));
      if (pendingRequest == null) {
         pendingRequest = new PendingRequest(job);
      }

      pendingRequest.getListeners().add(requestListener);
      this.listenersByKey.put(new ResponseKey(responseClass, key), pendingRequest);
   }

   public final boolean tryAddListener(Class responseClass, RequestListener requestListener, String key) {
      synchronized(this) {
         iF.f(responseClass, "responseClass");
         iF.f(requestListener, "requestListener");
         // Unlike register, this method never creates an entry; it returns false when nothing is
         // pending for the key.
         PendingRequest pendingRequest = (PendingRequest)this.listenersByKey.get(new ResponseKey(responseClass, key));
         if (pendingRequest != null) {
            pendingRequest.getListeners().add(requestListener);
            return true;
         }
      }

      return false;
   }

   public final synchronized void removeAndCancel(Class responseClass, String key) {
      iF.f(responseClass, "responseClass");
      PendingRequest pendingRequest = (PendingRequest)this.listenersByKey.remove(new ResponseKey(responseClass, key));
      if (pendingRequest == null) {
         return;
      }

      // cancel the job that was running for the removed request
      nH.a_2.a(pendingRequest.getJob(), null, 1, null);
   }

   public final synchronized void removeListeners(ResponseKey responseKey, Collection listeners) {
      iF.f(responseKey, "responseKey");
      iF.f(listeners, "listeners");
      PendingRequest pendingRequest = (PendingRequest)this.listenersByKey.get(responseKey);
      if (pendingRequest != null) {
         List list = pendingRequest.getListeners();
         if (list != null) {
            list.removeAll(listeners);
         }
      }
   }

   public final synchronized RequestListener pollListener(Class responseClass, String key) {
      iF.f(responseClass, "responseClass");
      PendingRequest pendingRequest = (PendingRequest)this.listenersByKey.get(new ResponseKey(responseClass, key));
      if (pendingRequest == null) {
         return null;
      } else {
         RequestListener rl = null;
         if (!pendingRequest.getListeners().isEmpty()) {
            rl = (RequestListener)pendingRequest.getListeners().remove(0);
         }

         // Removing the entry once its list is empty means the next register for this key starts a
         // new PendingRequest with its own job, and hasNoListeners reports true.
         if (pendingRequest.getListeners().isEmpty()) {
            this.listenersByKey.remove(new ResponseKey(responseClass, key));
         }

         return rl;
      }
   }

   public final synchronized boolean hasNoListeners(Class responseClass, String key) {
      iF.f(responseClass, "responseClass");
      PendingRequest pendingRequest = (PendingRequest)this.listenersByKey.get(new ResponseKey(responseClass, key));
      if (pendingRequest != null) {
         List list = pendingRequest.getListeners();
         if (list != null) {
            return list.isEmpty();
         }
      }

      // A missing entry counts as having no listeners.
      return true;
   }
}
