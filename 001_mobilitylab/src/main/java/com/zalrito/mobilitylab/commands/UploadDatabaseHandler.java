/*
 * Compresses the database through DatabaseUtil into an archive in the log folder, with no dialog.
 * The archive name joins the log folder path, a fixed prefix and a timestamp of the current time.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.util.DatabaseUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class UploadDatabaseHandler implements IHandler {
  @Override
  public void addHandlerListener(IHandlerListener handlerListener) {
  }

  @Override
  public void dispose() {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    String logPath = LoggingUtil.getLogFolderPath();
    // Locale.US keeps the output independent of the default locale. The name becomes <log
    // folder>/database.archive-yyyyMMdd-HHmmss.log, so two runs in the same second produce the
    // same name.
    SimpleDateFormat sdf = new SimpleDateFormat("-yyyyMMdd-HHmmss", Locale.US);

    String databaseArchiveName = logPath + File.separator + "database.archive" + sdf.format(new Date()) + ".log";
    DatabaseUtil.compressDatabase(databaseArchiveName);

    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isHandled() {
    return true;
  }

  @Override
  public void removeHandlerListener(IHandlerListener handlerListener) {
  }
}
