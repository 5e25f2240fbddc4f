package pellevan.shared;

public final class R {
   private R() {
   }

   public static final class color {
      public static int sg_black = 2131100578;

      private color() {
      }
   }

   public static final class drawable {
      public static int sg_back = 2131231542;
      public static int sg_close = 2131231543;
      public static int sg_logo = 2131231544;
      public static int sg_reload = 2131231545;

      private drawable() {
      }
   }

   public static final class id {
      public static int sg_close_button = 2131362917;
      public static int sg_error_container = 2131362918;
      public static int sg_inset_spacer_view = 2131362919;
      public static int sg_logo_image = 2131362920;
      public static int sg_progress = 2131362921;
      public static int sg_reload_button = 2131362922;
      public static int sg_web_view_container = 2131362923;

      private id() {
      }
   }

   public static final class layout {
      public static int sg_catalogue = 2131558841;

      private layout() {
      }
   }

   public static final class string {
      public static int sg_error_message = 2131952098;

      private string() {
      }
   }

   public static final class style {
      public static int sg_catalogue = 2132018450;

      private style() {
      }
   }
}
