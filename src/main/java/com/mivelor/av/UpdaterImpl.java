/*
 * Concrete, non-extendable updater whose setters only forward to the inherited implementations,
 * keeping the same behavior and call order requirements such as setting the context before
 * initialize.
 */
package com.mivelor.av;

import android.content.Context;

public final class UpdaterImpl extends UpdaterImplBase
{
	@Override
	public void setBaseUrl(String baseUrl)
	{
		super.setBaseUrl(baseUrl);
	}

	@Override
	public void setLicenseKey(String licenseKey)
	{
		super.setLicenseKey(licenseKey);
	}

	@Override
	public void setUpdaterInstance(IScannerEx inst)
	{
		super.setUpdaterInstance(inst);
	}

	@Override
	public void setDownloadFolder(String downloadFolder)
	{
		super.setDownloadFolder(downloadFolder);
	}

	@Override
	public void setUpdatePolicy(Context context, int updatePolicy)
	{
		super.setUpdatePolicy(context, updatePolicy);
	}
}
