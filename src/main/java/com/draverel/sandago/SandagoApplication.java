package com.draverel.sandago;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class SandagoApplication extends Application{

	@Override
	public void onCreate() {		
		// The ACRA.init call below triggers the initialization of ACRA
		
		super.onCreate();
		
		// Sets up crash reporting for the whole process.
		ACRA.init(this);
	}
}
