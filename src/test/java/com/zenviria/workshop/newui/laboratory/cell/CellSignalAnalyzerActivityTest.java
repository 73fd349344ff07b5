/*
 * Checks the cell signal analyzer by loading the shadow TelephonyManager with a SIM state, a cell
 * list and SignalStrength updates, then reading the gauge, parameter fields, cell lists and
 * dialogs. setUp prepares a ready SIM, a registered LTE cell and an unregistered GSM cell before
 * any screen opens. open() grants location and phone-state permission first, and both open() and
 * signal() idle the main looper so that posted updates land before anything is asserted. Per-cell
 * detail and the neighbour list stay masked until the reward video is watched.
 */
package com.zenviria.workshop.newui.laboratory.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellSignalAnalyzerActivityTest {

    /**
     * The application whose permissions and system services the screen uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TelephonyManager telephony;
    /**
     * Shadow used to set SIM, cell and signal data that the screen then reads through the real
     * TelephonyManager.
     */
    private ShadowTelephonyManager shadowTelephony;

    /**
     * Runs before each test, so a test may still override these values before calling open().
     */
    @Before
    public void setUp() {
        telephony = app.getSystemService(TelephonyManager.class);
        shadowTelephony = shadowOf(telephony);
        shadowTelephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // The registered LTE cell is expected in the serving list and the unregistered GSM cell in
        // the neighbour list.
        shadowTelephony.setAllCellInfo(Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                                .setCi(12345).setPci(77).setTac(4321).setEarfcn(1300).setBandwidth(20000).build())
                        .setCellSignalStrength(lte(-85)).build(),
                CellInfoGsmBuilder.newBuilder().setRegistered(false)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setCid(99).setLac(7).build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build()).build()));
    }

    private static android.telephony.CellSignalStrengthLte lte(int rsrp) {
        // RSRQ −9 and RSSNR 12 are fixed so that only RSRP varies between calls.
        return CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-9).setRssnr(12).build();
    }

    private CellSignalAnalyzerActivity open() {
        // Both permissions are granted before start, so the screen reads cell data instead of
        // asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        CellSignalAnalyzerActivity a = LabScreens.start(CellSignalAnalyzerActivity.class, 1017, "手机信号分析");
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void signal(List<CellSignalStrength> strengths) {
        // Hands a new SignalStrength to the shadow; the idle that follows delivers it to the
        // screen's listener.
        shadowTelephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(strengths).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void lteSignal_fillsGaugeParamsAndCellLists() {
        CellSignalAnalyzerActivity a = open();
        signal(Collections.singletonList(lte(-85)));

        // RSRP −85 is the headline dBm value and falls in the level shown as 良.
        assertEquals("-85 dBm", text(a.getWindow().getDecorView(), R.id.tv_cell_signal_dbm));
        assertEquals("信号等级: 良", text(a.getWindow().getDecorView(), R.id.tv_signal_level));
        assertEquals("-9", text(a.getWindow().getDecorView(), R.id.tv_rsrq_value));
        // RSRQ is shown as an integer and RSSNR with one decimal.
        assertEquals("12.0", text(a.getWindow().getDecorView(), R.id.tv_snr_value));
        assertEquals(View.GONE, a.findViewById(R.id.banner_no_sim).getVisibility());

        LinearLayout serving = a.findViewById(R.id.ll_serving_cell);
        LinearLayout neighbors = a.findViewById(R.id.ll_neighbor_cell);
        assertEquals(1, serving.getChildCount());
        assertEquals("4G LTE", text(serving.getChildAt(0), R.id.tv_cell_type));
        // The LTE identity fields are joined into one line: CI, PCI, TAC and EARFCN.
        assertEquals("CI:12345 PCI:77 TAC:4321 EARFCN:1300", text(serving.getChildAt(0), R.id.tv_cell_id));
        assertEquals(1, neighbors.getChildCount());
        assertEquals("2G GSM", text(neighbors.getChildAt(0), R.id.tv_cell_type));
        assertEquals("-95 dBm", text(neighbors.getChildAt(0), R.id.tv_cell_dbm));
    }

    @Test
    public void without2gTo5gEntries_signalFallsBackToGsmThenToTheLevelTable() {
        CellSignalAnalyzerActivity a = open();
        // With only a GSM entry, its RSSI of −105 fills both the headline and the RSRP field.
        signal(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-105).build()));
        assertEquals("-105 dBm", text(a.getWindow().getDecorView(), R.id.tv_cell_signal_dbm));
        assertEquals("-105", text(a.getWindow().getDecorView(), R.id.tv_rsrp_value));
        assertEquals("差", text(a.getWindow().getDecorView(), R.id.tv_signal_level_badge));

        // An empty list shows −120 dBm and 0 ASU with the no-signal badge.
        signal(Collections.emptyList());
        assertEquals("-120 dBm", text(a.getWindow().getDecorView(), R.id.tv_cell_signal_dbm));
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.tv_asu_value));
        assertEquals("无信号", text(a.getWindow().getDecorView(), R.id.tv_signal_level_badge));
    }

    @Test
    public void noSimAndNoCells_showBannerAndEmptyLists() {
        // Overrides setUp: no SIM and null cell info, so the banner and both empty labels show.
        shadowTelephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowTelephony.setAllCellInfo(null);
        CellSignalAnalyzerActivity a = open();

        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_no_sim).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_serving_empty).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_neighbor_empty).getVisibility());
    }

    @Test
    public void simDialog_showsTheChosenSubscriptionMasked() {
        // Subscription id 3 sits in slot 0, which the dialog shows as SIM1.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0)
                        .setCarrierName("中国移动").setIccId("89860012345678901234").buildSubscriptionInfo());
        // Mapping id 3 back to the same TelephonyManager lets the values set below apply to that
        // subscription.
        shadowTelephony.setTelephonyManagerForSubscriptionId(3, telephony);
        // The operator code 46000 is split into MCC 460 and MNC 00.
        shadowTelephony.setSimOperator("46000");
        shadowTelephony.setSimOperatorName("中国移动");
        shadowTelephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowTelephony.setDataState(TelephonyManager.DATA_CONNECTED);
        shadowTelephony.setNetworkOperatorName("CMCC");
        CellSignalAnalyzerActivity a = open();

        a.findViewById(R.id.card_sim_info).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("就绪", text(dialog, R.id.tv_sim_state));
        assertEquals("SIM1: 中国移动", text(dialog, R.id.tv_sim_status));
        assertEquals("460 / 00", text(dialog, R.id.tv_sim_mcc_mnc));
        // Only the last four ICCID digits are shown, after four asterisks.
        assertEquals("****1234", text(dialog, R.id.tv_sim_iccid));
        assertEquals("4G LTE", text(dialog, R.id.tv_network_type));
        // A connected data state with network operator name CMCC is shown as registered, with that
        // name in brackets.
        assertEquals("已注册 (CMCC)", text(dialog, R.id.tv_sim_network_reg));
    }

    @Test
    public void cellDetails_areLockedUntilTheRewardVideo() {
        CellSignalAnalyzerActivity a = open();
        // Before the reward the neighbour list is masked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mask_neighbor_cell).getVisibility());

        ((LinearLayout) a.findViewById(R.id.ll_serving_cell)).getChildAt(0).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        // The first click opens the reward gate, not the detail dialog, so no detail badge exists
        // yet.
        assertNull(gate.findViewById(R.id.tv_detail_type_badge));
        gate.findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        // Idling delivers the reward result, after which both masks are hidden.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, a.findViewById(R.id.mask_signal_params).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mask_neighbor_cell).getVisibility());
        ((LinearLayout) a.findViewById(R.id.ll_serving_cell)).getChildAt(0).performClick();
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("4G LTE", text(detail, R.id.tv_detail_type_badge));
        // The cell bandwidth of 20000 set in setUp is shown as 20 MHz, and the registered flag as
        // a check mark.
        assertEquals("20 MHz", text(detail, R.id.tv_detail_bandwidth));
        assertEquals("已注册 ✓", text(detail, R.id.tv_detail_registered));
    }
}
