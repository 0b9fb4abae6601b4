package com.belnenix.smartsensor.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.SensorScreens;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.view.device_management.ScanDeviceFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as a user starts it: the real MainApplication, HomeActivity from the launcher intent and
 * BroadcastService from the start request HomeActivity makes, with the simulated sensors in reach.
 */
public final class HomeScreen {
    public ActivityController<HomeActivity> controller;
    public ServiceController<BroadcastService> service;

    /** Location granted, Bluetooth on (the simulated sensors' adapter). */
    public static HomeScreen prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SimulatedSensors.install(app);
        return new HomeScreen();
    }

    /** Stores a sensor as the add flow does. */
    public static void addSensor(String model, String address) {
        GadgetModel sensor = new GadgetModel(address, SimulatedSensors.add(model, address).getFrameHex(), false, model, -60);
        ScanDeviceFragment.addBleDeviceToDatabase(RuntimeEnvironment.getApplication(), sensor);
    }

    /** Opens HomeActivity through the launcher intent and runs the service it asks for. */
    public HomeActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        if (serviceIntent != null) {
            service = Robolectric.buildService(BroadcastService.class, serviceIntent).create().startCommand(0, 1);
            // the foreground resume HomeActivity reported before the service was up
            BroadcastService.setAppBackground(app, false);
        }
        run(0);
        return controller.get();
    }

    /** Lets the main looper and the service's scan threads run for that many seconds. */
    public static void run(int seconds) {
        for (int i = 0; i <= seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void close() throws ReflectiveOperationException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        SimulatedSensors.reset();
        SensorScreens.clearSingletons();
    }

    /** The texts shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public List<String> screenTexts() {
        return texts(controller.get().getWindow().getDecorView());
    }
}
