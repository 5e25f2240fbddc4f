package pellevan.saypromo.ad;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.time.Duration;

import okhttp3.HttpUrl;

import pellevan.saypromo.SayPromoComponent;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.util.AnyKt;
import pellevan.shared.util.StringKt;

/**
 * Builds debug-event URLs and queues them. Nothing is sent here directly.
 */
public final class DebugReporter implements DebugDependencies {
   public final DebugDependencies components;
   public final AtomicLong sequence;

   public DebugReporter(SayPromoComponent components) {
      // SayPromoComponent must implement DebugDependencies, because it is stored as one.
      this.components = components;
      // Starts at zero, so the first reported event carries sequence 1.
      this.sequence = new AtomicLong(0L);
   }

   public final void addPendingUrl(HttpUrl url) {
      BidRequestQueue urlQueue = this.components.getUrlQueue();
      // Locks the queue object itself, so other code that touches the queue must lock the same
      // instance.
      synchronized (urlQueue) {
         urlQueue.pendingUrls.add(url);
      }
   }

   /**
    * Bit 4 in the mask marks debugString as omitted, and it is then sent as null. debugInt is
    * always null from here.
    */
   public static void sendDebugEvent$default(DebugReporter reporter, AdRequest request, String event, String debugString, int mask) {
      reporter.sendDebugEvent(request, event, (mask & 4) != 0 ? null : debugString, null);
   }

   @Override
   public final TimeDiffer getTimeDiffer() {
      return this.components.getTimeDiffer();
   }

   @Override
   public final RequestContext getDebugContext() {
      return this.components.getDebugContext();
   }

   @Override
   public final DebugSwitch getDebugSwitch() {
      return this.components.getDebugSwitch();
   }

   @Override
   public final BidRequestQueue getUrlQueue() {
      return this.components.getUrlQueue();
   }

   public final void sendDebugEvent(AdRequest request, String event, String debugString, Long debugInt) {
      DebugSwitch debugSwitch = this.components.getDebugSwitch();
      boolean enabled;
      // The flag is read under the switch's monitor, so writers must lock the same DebugSwitch for
      // the change to be seen.
      synchronized (debugSwitch) {
         enabled = debugSwitch.enabled;
      }
      // While debugging is off, the sequence does not advance, so the sequence numbers in queued
      // events have no gaps.
      if (!enabled) {
         return;
      }
      long sequence = this.sequence.incrementAndGet();
      // Elapsed time since the request's timestamp, sent as whole milliseconds in difftime.
      long time = this.components.getTimeDiffer().getDiff_wmV0flA(request.timestamp);
      RequestContext requestContext = this.components.getDebugContext();
      long difftime = Duration.getInWholeMilliseconds_impl(time);
      String id = request.id;
      String placement = request.place;
      String formattedTime = requestContext.components.getDateTimeFormatter().format_LRDsOJo(requestContext.components.getCurrentDuration().getValue_UwyO8pc());
      // Null values turn into empty query parameters through getOrEmpty, so every key is always
      // present.
      HttpUrl.Builder builder = new HttpUrl.Builder().scheme("https").host("api.ads-backend.example").addPathSegment("ad").addPathSegment("debug").addQueryParameter("bundle", StringKt.getOrEmpty(requestContext.components.getAppInfo().getPackageName())).addQueryParameter("device", StringKt.getOrEmpty(((DeviceInfo) requestContext.components.getDeviceInfo()).device)).addQueryParameter("idfa", StringKt.getOrEmpty(requestContext.components.getAdvertisingIdManager().getValue())).addQueryParameter("idfv", StringKt.getOrEmpty(requestContext.components.getDeviceIdManager().getValue())).addQueryParameter("locale", StringKt.getOrEmpty(((DeviceInfo) requestContext.components.getDeviceInfo()).getLocale())).addQueryParameter("os", StringKt.getOrEmpty(((DeviceInfo) requestContext.components.getDeviceInfo()).os)).addQueryParameter("place", StringKt.getOrEmpty(placement));
      // the SDK version is a constant; the storage is still obtained first
      requestContext.components.getStorage().getClass();
      HttpUrl.Builder versionedBuilder = builder.addQueryParameter("sdk_version", AnyKt.getAsString(2026032504));
      // the protocol version is a constant; the network component is still obtained first
      requestContext.components.getNetwork().getClass();
      HttpUrl url = versionedBuilder.addQueryParameter("version", AnyKt.getAsString(30)).addQueryParameter("appVersion", StringKt.getOrEmpty(requestContext.components.getAppInfo().getVersion().getName())).addQueryParameter("difftime", AnyKt.getAsString(difftime)).addQueryParameter("event", StringKt.getOrEmpty(event)).addQueryParameter("id", StringKt.getOrEmpty(id)).addQueryParameter("os_build", StringKt.getOrEmpty(((DeviceInfo) requestContext.components.getDeviceInfo()).osBuild)).addQueryParameter("os_version", AnyKt.getAsString(((DeviceInfo) requestContext.components.getDeviceInfo()).osVersion)).addQueryParameter("sequence", AnyKt.getAsString(sequence)).addQueryParameter("str1", StringKt.getOrEmpty(debugString)).addQueryParameter("int1", StringKt.getOrEmpty(debugInt != null ? AnyKt.getAsString(debugInt) : null)).addQueryParameter("time", StringKt.getOrEmpty(formattedTime)).build();
      // The URL is queued for later sending, and a failure cannot reach the caller from here.
      this.components.getUrlQueue().enqueue(url);
   }
}
