/*
 * Decides whether the scanner's definition files need updating and applies an incremental or full
 * update through the superclass. checkForUpdate compares the scanner's definition id with a remote
 * hit. When they differ, it downloads the ini to get the remote id and the incremental ids, and
 * stores them in fields with a parsed flag and the status. updateDefinitionFiles acts on those
 * fields, and checks again first when the last check did not parse the remote data.
 */
package com.mivelor.av;

import android.util.Log;

import com.mivelor.av.jvse.VSEException;

import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.util.ArrayList;

public class UpdaterImplBase extends UpdaterBase
{
	private static final String TAG = UpdaterImplBase.class.getSimpleName();

	private static final int MAX_AUTH_ATTEMPTS = 3;

	private String mDefId;
	private StringBuilder mAntivirIni;
	private String mRemoteDefId;
	private boolean mRemoteParsed;
	private ArrayList<String> mIncrementalDefId;
	private int mUpdateCode=STATUS_GENERAL_ERROR;

	private int mAuthCounter;

	public UpdaterImplBase()
	{
	}

	@Override
	public void initialize()
	{
		super.initialize();
		mAntivirIni = new StringBuilder();
	}

	@Override
	public void close()
	{
		super.close();
	}

	@Override
	public void setBaseUrl(String baseUrl)
	{
		super.setBaseUrl(baseUrl);
	}

	@Override
	public void setLicenseKey(String licenseKey)
	{
		super.setLicenseKey(licenseKey);
		// Authenticator.setDefault is process-wide, so every URL connection in the app gets this
		// authenticator, which sends mLicenseKey as the user name.
		Authenticator.setDefault(new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				Log.v(TAG,"getPasswordAuthentication()");
				// The count is compared before it is incremented. After the reset in
				// checkForUpdate, credentials are returned for counts 0 to 3, four times in all,
				// and the fifth request gets null, which ends the retries.
				return (mAuthCounter++>MAX_AUTH_ATTEMPTS) ? null : new PasswordAuthentication(mLicenseKey,new String("").toCharArray());
			}
		});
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
		UpdaterUtils.createFolder(downloadFolder);
	}

	@Override
	protected String getDeviceId(Object context)
	{
		return super.getDeviceId(context);
	}

	@Override
	public int checkForUpdate()
	{
		int rcode = STATUS_RESTRICTED_BY_POLICY;
		mNetworkState = UpdaterUtils.determineNetworkState(mUpdateContext);
		// A network state numerically above the policy skips all network work and leaves
		// mRemoteParsed unchanged.
		if(mNetworkState>mUpdatePolicy)
		{
			Log.d(TAG,"checkForUpdate() : restricted by policy: " + mNetworkState);
		}
		else
		{
			mAuthCounter = 0;
			try
			{
				mDefId = mScanner.getDatId();

				String hit = UpdaterUtils.readHit(mConnectTimeout, mReadTimeout, mUrlHint);
				// A matching hit skips the ini download, so the remote id and the incremental ids
				// keep their values from any earlier check.
				if (hit.compareTo(mDefId) == 0)
				{
					rcode = STATUS_UP_TO_DATE;
				}
				else
				{
	
					mAntivirIni = UpdaterUtils.readIni(mConnectTimeout, mReadTimeout, mBaseUrl, hit);
					mRemoteDefId = UpdaterUtils.readRemoteCurrent(mAntivirIni);
					mIncrementalDefId = UpdaterUtils.readIncremental(mAntivirIni, mDefId);
					
					Log.d(TAG,"My defId: " + mDefId + ", remote defId: " + mRemoteDefId);
					Log.d(TAG,"Number of incremental updates: " + mIncrementalDefId.size());
					
					if (mIncrementalDefId.size() > 0)
						rcode = STATUS_INCREMENTAL_UPDATE_AVAILABLE;
					else
					{
						// With no incremental steps, a full update is offered only when the remote
						// id text does not contain the local id.
						if (!mRemoteDefId.contains(mDefId))
							rcode = STATUS_FULL_UPDATE_AVAILABLE;
						else
							rcode = STATUS_UP_TO_DATE;
					}
				}
				mRemoteParsed = true;
			}
			catch(VSEException vse)
			{
				Log.e(TAG, "Unable to initialize scanner: " +vse.getMessage());
				rcode = STATUS_GENERAL_ERROR;
			}
			catch (IOException e)
			{
				String msg = e.getMessage();
				// Any other I/O failure gives 8, and the exact message "Unauthorized" gives 7.
				// Clearing mRemoteParsed makes the next updateDefinitionFiles call check again.
				rcode = 8;
				if((msg != null) && (msg.equals("Unauthorized")))
				{
					Log.w(TAG,"IOException: " + e.getMessage());
					rcode = 7;
				}
				else
				{
					Log.w(TAG,"IOException: message is null");
				}
				mRemoteParsed = false;
			}
			Log.d(TAG,"checkForUpdate(): " + rcode);
		}
		// remembered so that updateDefinitionFiles() acts on the latest check
		mUpdateCode = rcode;
		return rcode;
	}

	@Override
	public int updateDefinitionFiles()
	{
		return updateDefinitionFiles(false);
	}

	public int updateDefinitionFiles(boolean preferFullUpdate)
	{
		if(!mRemoteParsed)
		{
			mUpdateCode = checkForUpdate();
		}

		try
		{
			// Only the two update-available codes download anything; any other code is returned
			// unchanged.
			switch(mUpdateCode)
			{
				case STATUS_INCREMENTAL_UPDATE_AVAILABLE:
					if(preferFullUpdate)
					{
						mUpdateCode = super.updateFull(mRemoteDefId);
					}
					else
					{
						mUpdateCode = super.updateIncremental(mIncrementalDefId);
					}
					break;
				case STATUS_FULL_UPDATE_AVAILABLE:
					mUpdateCode = super.updateFull(mRemoteDefId);
					break;
			}
		} catch (MalformedURLException e)
		{
			Log.w(TAG,e.getMessage());
		}
		catch (IOException e)
		{
			if((e != null) && (e.getMessage() != null) )
			{	
				Log.w(TAG,e.getMessage());
			}
			mUpdateCode = STATUS_GENERAL_ERROR;
		} catch (VSEException e)
		{
			Log.w(TAG,e.getMessage());
			mUpdateCode = STATUS_GENERAL_ERROR;
		}

		return mUpdateCode;
	}

}
