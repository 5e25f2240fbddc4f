package pellevan.saypromo.ad;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class JsonMapKt {
   // Parses a JSON object into a map of string values; returns null if parsing fails.
   public static Map parseStringMap(String json) {
      Object failureValue = null;
      Object result;
      try {
         Result.Companion companion = Result.Companion;
         Iterable entries = JsonParser.parseString(json).getAsJsonObject().entrySet();
         // The entry count sets the initial capacity, but it is never below 16, so small objects
         // still get 16 slots.
         int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10)), 16);
         // LinkedHashMap keeps keys in the order the JSON object lists them.
         Map map = new LinkedHashMap<>(capacity);
         for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            String key = (String) entry.getKey();
            JsonElement value = (JsonElement) entry.getValue();
            // A JSON null stays a null value under its key. A nested object or array has no string
            // form, so it throws and the whole map becomes null.
            Pair pair = TuplesKt.to(key, value.isJsonNull() ? null : value.getAsString());
            map.put(pair.getFirst(), pair.getSecond());
         }
         result = Result.constructor_impl(map);
      } catch (Throwable error) {
         Result.Companion companion = Result.Companion;
         result = Result.constructor_impl(ResultKt.createFailure(error));
      }

      return (Map) (!Result.isFailure_impl(result) ? result : failureValue);
   }
}
