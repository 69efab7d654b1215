package com.ralrelix.breadcrumbs;

import com.ralrelix.internal.services.BlockingResult;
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
		BreadcrumbStore store = this.job.store;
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
			}
		}
		result.setResult(null);
	}

	@Override
	public final void onFailure(int code, String message){
		result.setError(code, message);
	}
}
