/*
 * Supplies its superclass with the interface descriptor and start action of a client telemetry
 * service, a feature list and an empty bundle. It also turns the binder it is given into a
 * TelemetryService.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import feature.ApiFeature;

import featureset.TelemetryFeatures;

import logging.TelemetryOptions;

import settings.ClientSettings;

public final class TelemetryClient extends com.google.android.gms.common.internal.a_2 {
    public final TelemetryOptions options;

    public TelemetryClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryOptions option, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, looper, 0x10e, clientSettings, callbacks, failedListener);
        this.options = option;
    }

    @Override
    public final int m() {
        return 203400000;
    }

    @Override
    public final IInterface n(IBinder iBinder) {
        TelemetryService service;
        // A null binder gives null; an in-process object already implementing TelemetryService is
        // reused, and any other binder is wrapped in a new TelemetryService with the same
        // descriptor.
        if (iBinder == null) {
            service = null;
        } else {
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (localInterface instanceof TelemetryService) {
                service = (TelemetryService)localInterface;
            } else {
                service = new TelemetryService(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
            }
        }
        return service;
    }

    @Override
    public final ApiFeature[] o() {
        return TelemetryFeatures.features;
    }

    @Override
    public final Bundle p() {
        // getClass on options throws if no options were passed, before the empty Bundle is
        // returned.
        this.options.getClass();
        return new Bundle();
    }

    @Override
    public final String r() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String s() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean t() {
        return true;
    }
}
