package com.ralrelix.breadcrumbs;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.android.util.JobContext;
import com.ralrelix.android.util.JobScheduler;
import com.ralrelix.internal.services.BlockingResult;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.DeviceServices;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.rest.context.RestClient;
import com.ralrelix.internal.rest.context.RestContext;
import com.ralrelix.internal.rest.context.RestEndpoints;
import com.ralrelix.internal.rest.context.ServerUrls;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.SdkLogger;
import com.ralrelix.logging.SdkLoggerFactory;
import com.ralrelix.protocol.BCFix;
import com.ralrelix.security.AesEncryptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BreadcrumbsUploadJob extends Job {
	static final Logger log = LoggerFactory.getLogger(BreadcrumbsUploadJob.class.getName());
	private static final SdkLogger logger = SdkLoggerFactory.getLogger(BreadcrumbsUploadJob.class.getName());

	BreadcrumbStore store;
	private JsonMapper jsonMapper = new JsonMapper();
	private PersistentStore settings;
	private DeviceServices identityProvider;
	private ServerUrls urls;
	private RestContext restContext;

	private static final byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	public BreadcrumbsUploadJob(BreadcrumbStore breadcrumbStore, PersistentStore settings, DeviceServices identityProvider,
			JobContext jobContext, JobScheduler jobScheduler, ServerUrls urls, RestContext restContext) {
		super(jobContext, jobScheduler, "BreadcrumbsUploadJob");
		this.store = breadcrumbStore;
		this.settings = settings;
		this.identityProvider = identityProvider;
		this.urls = urls;
		this.restContext = restContext;
	}

	@Override
	public final void execute() throws Exception {
		BreadcrumbStore breadcrumbStore = this.store;
		List fixesToUpload = new ArrayList();
		if (breadcrumbStore.fixStore != null) {
			Iterator fixIterator = breadcrumbStore.fixStore.iterator();
			while (fixIterator.hasNext()) {
				fixesToUpload.add(fixIterator.next());
			}
			Collections.sort(fixesToUpload, new FixComparator(breadcrumbStore));
		}
		if (fixesToUpload.size() == 0) {
			return;
		} else {
			AesEncryptor aesEncryptor = createEncoder();
			if (aesEncryptor == null) {
				return;
			} else {
				List<String> encodedFixes = encodeFixes(fixesToUpload, aesEncryptor);
				String baseUrl = this.urls.urlFor(RestEndpoints.BREADCRUMBS);
				RestClient restClient = new RestClient(this.restContext);
				BlockingResult br = new BlockingResult();
				UploadCallback callback = new UploadCallback(this, fixesToUpload, br);
				restClient.post(baseUrl, encodedFixes, Object.class, callback);
				// Blocks until the upload callback reports success or failure
				br.awaitResult();
				return;
			}
		}
	}

	private List<String> encodeFixes(List<BCFix> list, AesEncryptor encoder) {
		List<String> encodedFixes = new ArrayList<>();
		Iterator<BCFix> fixIter = list.iterator();
		while (fixIter.hasNext()) {
			String encodedFix = encodeFix(fixIter.next(), encoder);
			if (encodedFix != null) {
				encodedFixes.add(encodedFix);
			}
		}
		return encodedFixes;
	}

	private String encodeFix(BCFix bcFix, AesEncryptor encoder) {
		String fixStr = null;

		try {
			fixStr = jsonMapper.writeValueAsString(bcFix.getFix());
			fixStr = encoder.encrypt(fixStr);
			return fixStr;
		} catch (Exception ex) {
			return null;
		}
	}

	private AesEncryptor createEncoder() {
		try {
			String baseId = this.identityProvider.getApplicationInstance().getApplicationInstanceIdentifier();
			return new AesEncryptor(baseId);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	protected final long getRunInterval() {
		if (this.settings.isBreadcrumbsEnabled()) {
			long interval = settings.getBreadcrumbsConfiguration().getBreadcrumbsUploadIntervalInMillis();
			return PersistentStore.resolveInterval(interval, 28800000L);
		} else {
			return NEVER;
		}
	}
}
