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
	private int mUpdateCode=9;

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
		Authenticator.setDefault(new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				Log.v(TAG,"getPasswordAuthentication()");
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
		int rcode = 1;
		mNetworkState = UpdaterUtils.determineNetworkState(mUpdateContext);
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
				if (hit.compareTo(mDefId) == 0)
				{
					rcode = 0;
				}
				else
				{
	
					mAntivirIni = UpdaterUtils.readIni(mConnectTimeout, mReadTimeout, mBaseUrl, hit);
					mRemoteDefId = UpdaterUtils.readRemoteCurrent(mAntivirIni);
					mIncrementalDefId = UpdaterUtils.readIncremental(mAntivirIni, mDefId);
					
					Log.d(TAG,"My defId: " + mDefId + ", remote defId: " + mRemoteDefId);
					Log.d(TAG,"Number of incremental updates: " + mIncrementalDefId.size());
					
					if (mIncrementalDefId.size() > 0)
						rcode = 2;
					else
					{
						if (!mRemoteDefId.contains(mDefId))
							rcode = 3;
						else
							rcode = 0;
					}
				}
				mRemoteParsed = true;
			}
			catch(VSEException vse)
			{
				Log.e(TAG, "Unable to initialize scanner: " +vse.getMessage());
				rcode = 9;
			}
			catch (IOException e)
			{
				String msg = e.getMessage();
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
			switch(mUpdateCode)
			{
				case 2:
					if(preferFullUpdate)
					{
						mUpdateCode = super.updateFull(mRemoteDefId);
					}
					else
					{
						mUpdateCode = super.updateIncremental(mIncrementalDefId);
					}
					break;
				case 3:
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
			mUpdateCode = 9;
		} catch (VSEException e)
		{
			Log.w(TAG,e.getMessage());
			mUpdateCode = 9;
		}

		return mUpdateCode;
	}

}
