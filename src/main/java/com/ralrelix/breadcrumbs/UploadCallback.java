package com.ralrelix.breadcrumbs;

import com.ralrelix.internal.services.BlockingResult;
import com.ralrelix.logging.Logger;
import com.ralrelix.protocol.BCFix;
import com.zalsavo.faar.service.ResponseCallback;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

final class UploadCallback implements ResponseCallback {
	final BreadcrumbsUploadJob job;
	final List fixes;
	final BlockingResult result;
	
	UploadCallback(BreadcrumbsUploadJob job, List fixes, BlockingResult result) {
		this.job = job;
		this.fixes = fixes;
		this.result = result;
	}

	@Override
	public final void onSuccess(Object response) {
		Logger logger = BreadcrumbsUploadJob.log;
		BreadcrumbStore store = this.job.store;
		List fixes = this.fixes;
		if (store.fixStore != null) {
			try {
				Iterator iterator = fixes.iterator();

				while (true) {
					if (iterator.hasNext()) {
						BCFix fix = (BCFix) iterator.next();
						store.fixStore.remove(fix.getId());

					} else {
						break;
					}
				}
			} catch (IOException e) {
				(new Object[1])[0] = e.getMessage();
			}
		}
		result.setResult(null);
	}

	@Override
	public final void onFailure(int code, String message){
		Logger logger = BreadcrumbsUploadJob.log;
		Object[] args = new Object[]{code, message};
		result.setError(code, message);
	}
}
