/*
 * Wraps one asset download as a GET request for the model's url, saved to the given file. Success
 * and failure both report back through the same manager call, and the error argument is null on
 * success.
 */
package unnamed;

import com.chartboost.sdk.impl.ac;
import com.chartboost.sdk.impl.ad;
import com.chartboost.sdk.impl.ae;
import com.chartboost.sdk.impl.ah;
import com.chartboost.sdk.impl.aq;
import com.chartboost.sdk.impl.d;

import java.io.File;

public class FileDownloadRequest extends ac<Void> {
   private final d manager;
   public final DownloadAsset model;

   public FileDownloadRequest(d manager, DownloadAsset model, File file) {
      super(ac.a.GET, model.url, null, file);
      this.h = 1;
      this.manager = manager;
      this.model = model;
   }

   @Override
   public ae<Void> a(ah response) {
      return ae.b();
   }

   @Override
   public aq a() {
      return new aq(this.manager.a_3.a(), null, null);
   }

   @Override
   public void a(Void result) {
      // A null second argument marks success, unlike the error path below, which passes the error.
      this.manager.a(this, null);
   }

   @Override
   public void a(ad error) {
      this.manager.a(this, error);
   }
}
