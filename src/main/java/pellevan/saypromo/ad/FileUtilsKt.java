package pellevan.saypromo.ad;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;

public abstract class FileUtilsKt {
   /**
    * The predicate gets only the file name and must return a Boolean. A matching directory is
    * deleted with its contents. A null listing means nothing is deleted.
    */
   public static final void deleteFilesMatching(File directory, Function1 predicate) {
      File[] files = directory.listFiles((dir, name) -> filterByName(predicate, dir, name));
      if (files != null) {
         for (File file : files) {
            FilesKt.deleteRecursively(file);
         }
      }

   }

   public static final boolean filterByName(Function1 predicate, File dir, String name) {
      return ((Boolean) predicate.invoke(name)).booleanValue();
   }
}
