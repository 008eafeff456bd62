/*
 * Extracts a zip archive into a directory and reports progress through an UnzipListener. unzipFile
 * starts an UnzipTask on a new thread. unzip does the work in two passes over the entries: first
 * it sums their declared sizes, then it creates directories and copies files, calling onUnzipStep
 * and onUnzipProgress before each entry. At most one onUnzipResult call ends each run: success
 * after the last entry, or failure on the first IOException, which is rethrown. The listener set
 * on an instance is cleared when unzip returns, so setListener must be called again before each
 * run.
 */
package org.egret.egretframeworknative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip包解压工具，使用方式如下：
 * EGTZipUtil.unzipFile(sourcePath, outputPath);
 * 
 *
 */
public class EGTZipUtil {
	/**
	 * Per instance and used for one unzip call only, since unzip sets it to null in its finally
	 * block.
	 */
	private UnzipListener listener = null;

	/**
	 * 解压回调函数Zip文件
	 *
	 */
	public interface UnzipListener {
		/**
		 * 解压进度回调
		 * 
		 * @param completedBytes 已经解压的字节数
		 * 		
		 * @param totalBytes 总字节数
		 */
		void onUnzipProgress(long completedBytes, long totalBytes);

		/**
		 * 解压当前文件块的回调
		 * 
		 * @param zipFilePath Zip文件路径
		 * @param entryFilePath Zip内单个(文件夹)路径
		 */
		void onUnzipStep(String zipFilePath, String entryFilePath);

		/**
		 * 解压完成回调函数
		 * 
		 * @param zipFilePath Zip文件路径 
		 * @param success 解压是否成功
		 * @param isFinished 当前为止是否已解压完成
		 */
		void onUnzipResult(String zipFilePath, boolean success, boolean isFinished);
	}

	/**
	 * 默认的Zip文件解压回调，用户可以提供自定义的回调函数
	 *
	 */
	public static class DefaultUnzipListener implements UnzipListener {
		@Override
		public void onUnzipProgress(long completedBytes, long totalBytes) {
		}

		@Override
		public void onUnzipResult(String zipFilePath, boolean success, boolean isFinished) {
			// Forwards the result to native code with both flags passed through. unzip sends
			// (true, true) on success and (false, false) on failure.
			nativeNotifyUnzipResult(zipFilePath, success, isFinished);
		}

		@Override
		public void onUnzipStep(String zipFilePath, String entryFilePath) {
			nativeNotifyUnzipStep(zipFilePath, entryFilePath);
		}
	}

	/**
	 * 解压指定的Zip文件
	 * 
	 * @param zipFilePath Zip包的完整路径
	 * @param outputPath 解压后文件路径
	 */
    public static void unzipFile(final String zipFilePath, final String outputPath) {
		// Returns immediately. All extraction and reporting happen on the new thread running
		// UnzipTask, not on the caller's thread.
		new Thread(new UnzipTask(zipFilePath, outputPath)).start();
    }

    public static native void nativeNotifyUnzipStep(String zipFileName, String entryFilePath);

    public static native void nativeNotifyUnzipResult(String zipFileName, boolean success, boolean isFinished);

	/**
	 * 设置解压任务的回调函数
	 *  
	 * @param listener 回调函数，传递null则不回调
	 */
	public void setListener(UnzipListener listener) {
		// Applies only to the next unzip call, which clears it again when it finishes.
		this.listener = listener;
	}

    public void unzip(String zipFileName, String outputDirectory) throws IOException {
		EgretContext.info("EGTZipUtil", "unzip zipFileName = " + zipFileName + "; outputDirectory = " + outputDirectory);
		ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileName);
            Enumeration<?> e = zipFile.entries();
			File dirs = new File(outputDirectory);
			dirs.mkdirs();

			// First pass: sums the declared uncompressed sizes of all entries, used as the
			// progress denominator.
			long totalBytes = 0;
			while (e.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				totalBytes += ze.getSize();
			}

			long totalWrittenBytes = 0;
			// An enumeration can be walked only once, so a fresh one is taken for the second pass.
			e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				// The running total includes the current entry before it is written. With entries
				// of 100 and 300 bytes, progress is reported as (100, 400) and then (400, 400).
				totalWrittenBytes += ze.getSize();
				String entryName = ze.getName();
				EgretContext.info("EGTZipUtil", "unzip entryName = " + outputDirectory + File.separator + ze.getName());
				if (listener != null) {
					listener.onUnzipStep(zipFileName, entryName);
					listener.onUnzipProgress(totalWrittenBytes, totalBytes);
				}

                InputStream in = null;
                FileOutputStream out = null;
                try {
					if (ze.isDirectory()) {
						String name = ze.getName();
						// Drops the trailing slash that zip directory names carry, so
						// "assets/img/" becomes "assets/img".
						name = name.substring(0, name.length() - 1);
						File folder = new File(outputDirectory + File.separator + name);
						folder.mkdirs();
					} else {
						// 取得该文件所在的文件夹
						int index = entryName.lastIndexOf("\\");
						// Parent folders are created for both backslash and slash separators. For
						// "a/b/c.png" this creates outputDirectory/a/b before the file is opened.
						if (index != -1) {

							File decompressDirs = new File(outputDirectory + File.separator
									+ entryName.substring(0, index));

							decompressDirs.mkdirs();
						}

						index = entryName.lastIndexOf("/");
						if (index != -1) {
							File decompressDirs = new File(outputDirectory + File.separator
									+ entryName.substring(0, index));
							decompressDirs.mkdirs();
						}

						File outputFile = new File(outputDirectory + File.separator
								+ ze.getName());
						// 不允许写到输出目录之外
						if (!outputFile.getCanonicalPath().startsWith(
								new File(outputDirectory).getCanonicalPath() + File.separator)) {
							// An entry such as "../x.txt" resolves outside the output directory
							// and fails, which through the catch below stops the whole unzip.
							// Appending the separator keeps a sibling such as "out2" from passing
							// as "out".
							throw new IOException("entry is outside of the output directory: " + entryName);
						}

                        in = zipFile.getInputStream(ze);
                        out = new FileOutputStream(outputFile);
                        // Copies in 1 KiB chunks, writing only the bytes read on each pass.
                        byte[] buffer = new byte[1024];
						int length = 0;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
						}
						out.flush();
						out.close();
						// Set to null after closing so the finally block does not close it a
						// second time.
						out = null;
						
						EgretContext.info("EGTZipUtil",outputFile + " ：" + " isExists="+outputFile.exists());
					}
                } catch (IOException ex) {
					// Any entry failure stops the whole unzip. The rethrown exception reaches the
					// outer catch, and the remaining entries are skipped. The listener is told
					// once, here, and dropped so the outer catch does not tell it again.
					if (listener != null) {
						listener.onUnzipResult(zipFileName, false, false);
						listener = null;
					}

                    ex.printStackTrace();
                    // 扔出去
                    throw new IOException("unzip fails" + ex.toString());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                        }
					}
				}

			}

			if (listener != null) {
				// Reached only when every entry succeeded.
				listener.onUnzipResult(zipFileName, true, true);
				listener = null;
			}

			EgretContext.info("EGTZipUtil", "unzipped file = " + zipFileName);
        } catch (IOException ex) {
			if (listener != null) {
				listener.onUnzipResult(zipFileName, false, false);
				listener = null;
			}

            // A failing entry is wrapped twice, once in the inner catch and once here, so the
            // final message starts with "unzip fails" repeated.
            ex.printStackTrace();
            // 扔出去
            throw new IOException("unzip fails" + ex.toString());

        } finally {
			// Cleared on every exit, including exceptions other than IOException, which skip both
			// result calls.
			listener = null;
			if (zipFile != null) {
                try {
					// Close failures are ignored so they do not replace the outcome of the unzip.
					zipFile.close();
                } catch (IOException e1) {
                }
				}
            }
		}
	}
