/*
 * Turns a tapped tool entry into the start of the matching screen. onClick branches on the entry's
 * type name: "unit" picks a converter or calculator screen itself, "home" and "changyong" pass the
 * click id to onHomeClick and onChangYongClick, and "size" and "qita" copy the name and id into a
 * new UnitDataBean for onSizeClick and onQiTAClick. Every path ends in an explicit Intent handed
 * to the activity's startActivity, and many of these Intents carry the id under "unitDataBean" and
 * the name under "unitDataBeanTitle". Ids are scoped by group, so one number can open different
 * screens in different methods.
 */
package com.zenviria.workshop.utils;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.ad.JuHeMediationSplashActivity;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.data.ClickDataBean;
import com.zenviria.workshop.newui.home.draw.DarwMainActivity;
import com.zenviria.workshop.newui.home.flashsend.FlashSendActivity;
import com.zenviria.workshop.newui.home.handwriting.FieldCharacterShapeActivity;
import com.zenviria.workshop.newui.home.hz.HzActivity;
import com.zenviria.workshop.newui.home.led.NewHomeActivity;
import com.zenviria.workshop.newui.home.memo.MemoMainActivity;
import com.zenviria.workshop.newui.home.metaldetector.SensorValMainActivity;
import com.zenviria.workshop.newui.home.qrcode.QRCodeActivity;
import com.zenviria.workshop.newui.home.time.KapianTimeActivity;
import com.zenviria.workshop.newui.home.time.NewDaoJiTimeActivity;
import com.zenviria.workshop.newui.home.unit.BiaoZunCalculatorActivity;
import com.zenviria.workshop.newui.home.unit.ItemDetailActivity;
import com.zenviria.workshop.newui.home.unit.JinzhiZhuanhuanrActivity;
import com.zenviria.workshop.newui.home.unit.KexueCalculatorActivity;
import com.zenviria.workshop.newui.home.unit.UnitMainActivity;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.newui.laboratory.anti_gravity.AntiGravityActivity;
import com.zenviria.workshop.newui.laboratory.arruler.ArRulerActivity;
import com.zenviria.workshop.newui.laboratory.batterytemp.BatteryTempMonitorActivity;
import com.zenviria.workshop.newui.laboratory.bingwallpaper.BingWallpaperActivity;
import com.zenviria.workshop.newui.laboratory.bmi.BMICalculatorActivity;
import com.zenviria.workshop.newui.laboratory.cell.CellSignalAnalyzerActivity;
import com.zenviria.workshop.newui.laboratory.clipboard.ui.ClipboardWorkshopActivity;
import com.zenviria.workshop.newui.laboratory.color.ColorAssistantActivity;
import com.zenviria.workshop.newui.laboratory.compass.CompassActivity;
import com.zenviria.workshop.newui.laboratory.darkroomflashlight.DarkroomFlashlightActivity;
import com.zenviria.workshop.newui.laboratory.date.DateIntervalActivity;
import com.zenviria.workshop.newui.laboratory.device.DecibelMeterActivity;
import com.zenviria.workshop.newui.laboratory.device.LuxMeterActivity;
import com.zenviria.workshop.newui.laboratory.deviceinfo.DevicePhoneInfoActivity;
import com.zenviria.workshop.newui.laboratory.dice.DiceActivity;
import com.zenviria.workshop.newui.laboratory.fancytext.FancyTextActivity;
import com.zenviria.workshop.newui.laboratory.fluidsim.FluidSimActivity;
import com.zenviria.workshop.newui.laboratory.forge.ForgeActivity;
import com.zenviria.workshop.newui.laboratory.fourier.FourierDrawActivity;
import com.zenviria.workshop.newui.laboratory.futureletter.FutureLetterActivity;
import com.zenviria.workshop.newui.laboratory.gradientmaker.GradientMakerActivity;
import com.zenviria.workshop.newui.laboratory.heartrate.HeartRateActivity;
import com.zenviria.workshop.newui.laboratory.humidity.HumidityMonitorActivity;
import com.zenviria.workshop.newui.laboratory.hz.SiGenMainActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.ImageWorkshopMainActivity;
import com.zenviria.workshop.newui.laboratory.imgcompressor.ImageCompressorActivity;
import com.zenviria.workshop.newui.laboratory.imgformat.ImageFormatActivity;
import com.zenviria.workshop.newui.laboratory.killmosquito.KillMosquitoActivity;
import com.zenviria.workshop.newui.laboratory.lifeconversion.LifeConversionActivity;
import com.zenviria.workshop.newui.laboratory.lifeprogress.LifeProgressActivity;
import com.zenviria.workshop.newui.laboratory.longimage.LongImageStitchActivity;
import com.zenviria.workshop.newui.laboratory.magnetic.MagneticDetectorActivity;
import com.zenviria.workshop.newui.laboratory.maze.GravityMazeActivity;
import com.zenviria.workshop.newui.laboratory.meme.MemeGeneratorActivity;
import com.zenviria.workshop.newui.laboratory.netspeed.NetSpeedMonitorActivity;
import com.zenviria.workshop.newui.laboratory.nfc.NfcReaderActivity;
import com.zenviria.workshop.newui.laboratory.noise.SoundMeterActivity;
import com.zenviria.workshop.newui.laboratory.noise_generator.NoiseGeneratorActivity;
import com.zenviria.workshop.newui.laboratory.other.ColorBlindTestActivity;
import com.zenviria.workshop.newui.laboratory.other.DecisionWheelActivity;
import com.zenviria.workshop.newui.laboratory.other.LevelActivity;
import com.zenviria.workshop.newui.laboratory.other.LightActivity;
import com.zenviria.workshop.newui.laboratory.other.MorseCodeActivity;
import com.zenviria.workshop.newui.laboratory.other.MorseCodeEffectActivity;
import com.zenviria.workshop.newui.laboratory.other.MortgageCalculatorActivity;
import com.zenviria.workshop.newui.laboratory.other.NotifySelfActivity;
import com.zenviria.workshop.newui.laboratory.other.ObjectCounterActivity;
import com.zenviria.workshop.newui.laboratory.other.ReactionTestActivity;
import com.zenviria.workshop.newui.laboratory.other.RelativeConverterActivity;
import com.zenviria.workshop.newui.laboratory.other.RuleActivity;
import com.zenviria.workshop.newui.laboratory.other.ScoreboardActivity;
import com.zenviria.workshop.newui.laboratory.other.ScreenTestActivity;
import com.zenviria.workshop.newui.laboratory.other.ScreenTouchTestActivity;
import com.zenviria.workshop.newui.laboratory.other.SolarSystemActivity;
import com.zenviria.workshop.newui.laboratory.other.SunAndStarsFollowActivity;
import com.zenviria.workshop.newui.laboratory.other.TextToImageActivity;
import com.zenviria.workshop.newui.laboratory.other.VibratorActivity;
import com.zenviria.workshop.newui.laboratory.other.WhoPaysActivity;
import com.zenviria.workshop.newui.laboratory.other.WorkCostEffectiveActivity;
import com.zenviria.workshop.newui.laboratory.other.api.abbr.SmallDictionaryOfAbbreviationsActivity;
import com.zenviria.workshop.newui.laboratory.other.api.cheesylovewords.CheesyLoveWordsActivity;
import com.zenviria.workshop.newui.laboratory.other.api.chinesetopin.ChineseToPinYinActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dailymorningpost.DailyMorningPostActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dayhistory.ThisDayInHistoryActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dictionary.XinHuaDictionaryActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dogdiary.DogDiaryActivity;
import com.zenviria.workshop.newui.laboratory.other.api.randomessays.RandomEssaysActivity;
import com.zenviria.workshop.newui.laboratory.other.api.soul.PoisonousChickenSoupForSoulActivity;
import com.zenviria.workshop.newui.laboratory.other.glowstick.GlowStickActivity;
import com.zenviria.workshop.newui.laboratory.other.idphoto.IDPhotoActivity;
import com.zenviria.workshop.newui.laboratory.other.morse.MorseLightActivity;
import com.zenviria.workshop.newui.laboratory.other.parallax.ParallaxPhotoActivity;
import com.zenviria.workshop.newui.laboratory.other.password.PasswordGeneratorActivity;
import com.zenviria.workshop.newui.laboratory.other.password.RandomPasswordActivity;
import com.zenviria.workshop.newui.laboratory.other.patina.ImagePatinaActivity;
import com.zenviria.workshop.newui.laboratory.other.resizer.ImageResizerActivity;
import com.zenviria.workshop.newui.laboratory.other.signal.SignalDetectorActivity;
import com.zenviria.workshop.newui.laboratory.particle.ParticleSandboxActivity;
import com.zenviria.workshop.newui.laboratory.patheffect.PathEffectDemoActivity;
import com.zenviria.workshop.newui.laboratory.pdftoolbox.PdfToolBoxActivity;
import com.zenviria.workshop.newui.laboratory.photoditer.PhotoEditorActivity;
import com.zenviria.workshop.newui.laboratory.piano.PianoSettingActivity;
import com.zenviria.workshop.newui.laboratory.pixelart.PixelArtActivity;
import com.zenviria.workshop.newui.laboratory.protract.ProtractorActivity;
import com.zenviria.workshop.newui.laboratory.quitsmoking.QuitSmokingHomeActivity;
import com.zenviria.workshop.newui.laboratory.quotecard.QuoteCardActivity;
import com.zenviria.workshop.newui.laboratory.retirement_countdown.RetirementCountdownActivity;
import com.zenviria.workshop.newui.laboratory.ringdroid.RingdroidEditActivity;
import com.zenviria.workshop.newui.laboratory.satellite.SatelliteInfoActivity;
import com.zenviria.workshop.newui.laboratory.seismograph.SeismographActivity;
import com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity;
import com.zenviria.workshop.newui.laboratory.size_assistant.SizeAssistantActivity;
import com.zenviria.workshop.newui.laboratory.sound.BinauralBeatsActivity;
import com.zenviria.workshop.newui.laboratory.sound.ShengYinJueHenQiActivity;
import com.zenviria.workshop.newui.laboratory.sound.WhiteNoiseActivity;
import com.zenviria.workshop.newui.laboratory.spectrum.SpectrumAnalyzerActivity;
import com.zenviria.workshop.newui.laboratory.spiritlevel.SpiritLevelActivity;
import com.zenviria.workshop.newui.laboratory.starmap.StarMapActivity;
import com.zenviria.workshop.newui.laboratory.textrecognition.TextRecognitionActivity;
import com.zenviria.workshop.newui.laboratory.textworkshop.TextWorkshopActivity;
import com.zenviria.workshop.newui.laboratory.tianGanDiZhi.TianGanDiZhiActivity;
import com.zenviria.workshop.newui.laboratory.voicetest.VoiceMainActivity;
import com.zenviria.workshop.newui.laboratory.wallpaper.TextWallpaperActivity;
import com.zenviria.workshop.newui.laboratory.wifi.WifiAnalyzerActivity;
import com.zenviria.workshop.newui.laboratory.world_clock.WorldClockActivity;
import com.zenviria.workshop.newui.laboratory.xuanguangpin.XuanGuangPingActivity;
import com.zenviria.workshop.ui.JDADNewActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;

import java.util.Objects;

/**
 * Holds only static final int ids and static methods, so callers need no instance and may call the
 * methods in any order. Each method takes a FragmentActivity that is both the Context for building
 * the Intent and the object whose startActivity is called, so it must be a live activity when a
 * method runs.
 */
public class StartActivityUtils {

    /**
     * Ids for entries in the "qita" group, compared in onQiTAClick against
     * UnitDataBean.getUnitID(). That method is an else-if chain that stops at the first equal
     * value, so every id must stay distinct from the other constants and from the literal ids
     * tested there; a repeated value would leave the later branch unreachable. For example, an
     * entry with unit id 20 reaches the SOLAR_SYSTEM branch and starts SolarSystemActivity, with
     * 20 and the entry's name passed as extras.
     */
    public static final int SOLAR_SYSTEM = 20;

    public static final int SUN_STARS_FOLLOW = 21;

    public static final int COLOR_BLIND_TEST = 22;


    public static final int MORTGAGE_CALCULATOR = 23;

    public static final int NOTIFY_SELF = 24;

    public static final int REACTION_TEST = 25;

    public static final int DECISION_WHEEL = 26;

    public static final int WHO_PAYS = 27;

    public static final int RELATIVE_CONVERTER = 28;

    public static final int SCOREBOARD = 29;

    public static final int VIBRATOR = 30;

    public static final int OBJECT_COUNTER = 31;
    public static final int WORK_COST_EFFECTIVE = 32;


    /**
     * onQiTAClick has no branch for TEXT_TO_IMAGE (33) or COLOR_ASSISTANT (34). onChangYongClick
     * matches the same numbers, but as plain literals rather than through these constants, so
     * changing these two values alone would not change any routing in the methods below.
     */
    public static final int TEXT_TO_IMAGE = 33;
    public static final int COLOR_ASSISTANT = 34;
    /**
     * TIAN_GAN_DI_ZHI through MORSE_LIGHT (35 to 41) each have a branch in onQiTAClick that passes
     * both the matched id and the entry name as extras to the started screen.
     */
    public static final int TIAN_GAN_DI_ZHI = 35;
    public static final int LIFE_PROGRESS = 36;
    public static final int IMAGE_PATINA = 37;
    public static final int IMAGE_RESIZER = 38;
    public static final int RANDOM_PASSWORD = 39;
    public static final int ID_PHOTO_DIY = 40;
    public static final int MORSE_LIGHT = 41;
    /**
     * In onQiTAClick this id opens LuxMeterActivity with the id and title extras. The literal 42
     * in onChangYongClick opens the same activity with no extras, so the screen receives different
     * Intent contents depending on which group the tap came from.
     */
    public static final int LUX_METER = 42;
    /**
     * onQiTAClick never tests 43. Only the literal 43 in onChangYongClick starts
     * WhiteNoiseActivity, so this constant does not take part in any routing shown here.
     */
    public static final int WHITE_NOISE = 43;
    /**
     * Both onQiTAClick, through this constant, and onChangYongClick, through the literal 44, start
     * BinauralBeatsActivity. Neither of them attaches extras, so the screen opens the same way
     * from either group.
     */
    public static final int BINAURAL_BEATS = 44;
    public static final int GLOW_STICK = 45;
    /**
     * DARKROOM_FLASHLIGHT is 47 and IMAGE_COMPRESSOR is 46, declared out of numeric order. Only
     * the values matter for routing, because each branch compares numbers and the declaration
     * order has no effect.
     */
    public static final int DARKROOM_FLASHLIGHT = 47;
    public static final int IMAGE_COMPRESSOR = 46;
    public static final int LOCATION_INFORMATION = 100;

    /**
     * The block from 19 down to 9 continues the id range below SOLAR_SYSTEM (20) without gaps.
     * Together with the constants above, the named ids cover every number from 9 to 47 exactly
     * once, which the first-match else-if chain in onQiTAClick needs so that each of these ids can
     * reach its own branch.
     */
    public static final int RANDOM_ESSAYS = 19;
    public static final int SMALL_DICTIONARY_ABBREVIATIONS = 18;
    public static final int CHEESY_LOVE_WORDS = 17;
    public static final int DOG_DIARY = 16;
    public static final int POISONOUS_CHICKEN_SOUP_SOUL = 15;

    public static final int DAILY_MORNING_POST = 14;
    public static final int CHINESE_TO_PINYIN = 13;
    public static final int XIN_HUA_DICTIONARY = 12;
    public static final int THIS_DAY_IN_HISTORY = 11;



    /**
     * MO_SI_CODE_Effect (10) opens MorseCodeEffectActivity and MO_SI_CODE (9) opens
     * MorseCodeActivity in onQiTAClick. Both differ from MorseLightActivity, which MORSE_LIGHT
     * (41) opens.
     */
    public static final int MO_SI_CODE_Effect = 10;
    public static final int MO_SI_CODE = 9;




    /**
     * Dispatches on getTypeName() using Objects.equals against five string literals. A null type
     * name therefore equals none of them, and the call does nothing, just as it does for any type
     * name not listed. The bean itself must be non-null, because getTypeName() is called on it
     * before any check. The branches are exclusive, so at most one path runs per call. For
     * example, type "size" with name "A" and id 3 builds a UnitDataBean with unitName "A" and
     * unitID 3, which onSizeClick sends to SizeAssistantActivity.
     */
    public static void onClick(FragmentActivity activity, ClickDataBean clickDataBean) {
        {
            // In the "unit" group the three negative ids -104, -100 and -101 are checked first.
            // Any other id, positive or negative, falls to the final else and opens
            // ItemDetailActivity.
            if (Objects.equals(clickDataBean.getTypeName(), "unit")) {
                // 10进制
                if (clickDataBean.getClickID() == -104) {
                    // For -104 only the title extra is set. No "unitDataBean" id travels with this
                    // Intent, unlike the other three unit branches.
                    Intent intentItemDetailActivity = new Intent(activity, JinzhiZhuanhuanrActivity.class);
                    intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getName());
                    activity.startActivity(intentItemDetailActivity);

                } else if (clickDataBean.getClickID() == -100) {
                    // For -100 and -101 the id passed under "unitDataBean" is the negative click
                    // id itself, so BiaoZunCalculatorActivity receives -100 and
                    // KexueCalculatorActivity receives -101, along with the name.
                    Intent intentItemDetailActivity = new Intent(activity, BiaoZunCalculatorActivity.class);
                    intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getClickID());
                    intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getName());
                    activity.startActivity(intentItemDetailActivity);
                } else if (clickDataBean.getClickID() == -101) {
                    Intent intentItemDetailActivity = new Intent(activity, KexueCalculatorActivity.class);
                    intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getClickID());
                    intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getName());
                    activity.startActivity(intentItemDetailActivity);
                } else {
                    // This fallback handles every remaining unit id. For example, id 7 with name
                    // "B" opens ItemDetailActivity with "unitDataBean" set to 7 and
                    // "unitDataBeanTitle" set to "B"; the started screen has only these extras to
                    // tell unit entries apart.
                    Intent intentItemDetailActivity = new Intent(activity, ItemDetailActivity.class);
                    intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getClickID());
                    intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getName());
                    activity.startActivity(intentItemDetailActivity);
                }
            } else if (Objects.equals(clickDataBean.getTypeName(), "home")) {
                // Only the id is forwarded here. The entry's name is dropped, and onHomeClick
                // attaches no extras to the screens it starts.
                onHomeClick(activity, clickDataBean.getClickID());

            } else if (Objects.equals(clickDataBean.getTypeName(), "size")) {
                // onSizeClick takes a UnitDataBean rather than a ClickDataBean, so the name is
                // copied into unitName and the click id into unitID. A fresh bean is built on each
                // call and not kept afterwards.
                UnitDataBean unitDataBean = new UnitDataBean();
                unitDataBean.setUnitName(clickDataBean.getName());
                unitDataBean.setUnitID(clickDataBean.getClickID());
                onSizeClick(activity, unitDataBean);
            } else if (Objects.equals(clickDataBean.getTypeName(), "changyong")) {

                // As with "home", only the id is forwarded. Any title shown by the started screen
                // cannot come from this entry's name.
                onChangYongClick(activity, clickDataBean.getClickID());
            } else if (Objects.equals(clickDataBean.getTypeName(), "qita")) {
                // Uses the same copying as the "size" branch: getName goes to unitName and
                // getClickID to unitID. onQiTAClick then reads both back to choose the screen and
                // fill the extras.
                UnitDataBean unitDataBean = new UnitDataBean();
                unitDataBean.setUnitName(clickDataBean.getName());
                unitDataBean.setUnitID(clickDataBean.getClickID());
                onQiTAClick(activity, unitDataBean);
            }
        }
    }

    /**
     * 主页
     */
    public static void onHomeClick(FragmentActivity activity, int clickID) {
        // Uses independent if statements rather than else-if. Because every test compares against
        // a different number, at most one of them matches and at most one activity starts. Ids
        // outside 1 to 11 start nothing. These ids belong to the "home" group only: 5 here opens
        // HzActivity, while 5 in onChangYongClick opens SiGenMainActivity. No extras are attached,
        // so the started screens get neither an id nor a title.
        if (clickID == 11) {
            activity.startActivity(new Intent(activity, FlashSendActivity.class));
        }
        if (clickID == 10) {
            activity.startActivity(new Intent(activity, SensorValMainActivity.class));
        }
        if (clickID == 1) {
            activity.startActivity(new Intent(activity, MemoMainActivity.class));
        }
        if (clickID == 2) {
            activity.startActivity(new Intent(activity, DarwMainActivity.class));
        }
        if (clickID == 3) {
            activity.startActivity(new Intent(activity, NewHomeActivity.class));
        }
        if (clickID == 4) {
            activity.startActivity(new Intent(activity, FieldCharacterShapeActivity.class));
        }

        if (clickID == 5) {
            activity.startActivity(new Intent(activity, HzActivity.class));
        }
        if (clickID == 6) {
            activity.startActivity(new Intent(activity, UnitMainActivity.class));
        }
        if (clickID == 7) {
            activity.startActivity(new Intent(activity, KapianTimeActivity.class));
        }
        if (clickID == 8) {
            activity.startActivity(new Intent(activity, NewDaoJiTimeActivity.class));
        }
        if (clickID == 9) {
            activity.startActivity(new Intent(activity, QRCodeActivity.class));
        }
    }

    /**
     * 尺寸
     */
    public static void onSizeClick(FragmentActivity activity, UnitDataBean clickDataBean) {
        // Every size entry, whatever its id, opens SizeAssistantActivity. The unit name and id
        // passed as extras are therefore the only information that separates one size entry from
        // another in the started screen. A null bean throws a NullPointerException at the first
        // getter call.
        Intent intentItemDetailActivity = new Intent(activity, SizeAssistantActivity.class);
        intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
        intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
        activity.startActivity(intentItemDetailActivity);

    }

    /**
     * 常用工具
     */
    public static void onChangYongClick(FragmentActivity activity, int clickID) {
        // Uses a run of independent ifs. All tested values are distinct, so at most one branch
        // acts and an unlisted id does nothing. Several numbers here, such as 4 to 9 and 11, also
        // appear in the other groups but open different screens, because onClick has already
        // chosen this method by type name. Only the 1012 branch catches a failing startActivity;
        // in every other branch an exception such as ActivityNotFoundException propagates to the
        // caller.
        if (clickID == 44) {
            activity.startActivity(new Intent(activity, BinauralBeatsActivity.class));
        }
        if (clickID == 43) {
            activity.startActivity(new Intent(activity, WhiteNoiseActivity.class));
        }
        if (clickID == 42) {
            activity.startActivity(new Intent(activity, LuxMeterActivity.class));
        }
        if (clickID == 42000) {
            // 42000 and 42001 lie far above the 1001 to 1012 block and the small ids, so they
            // cannot collide with them. Each starts its screen with no extras.
            activity.startActivity(new Intent(activity, JuHeMediationSplashActivity.class));
        }
        if (clickID == 42001) {
            activity.startActivity(new Intent(activity, MediationRewardActivity.class));
        }
        if (clickID == 1006) {
            activity.startActivity(new Intent(activity, ScreenTouchTestActivity.class));
        }
        if (clickID == 1005) {
            // For 1005 the screen is not started right away. DialogUtils.showPingmuceshiDialog
            // receives a listener, and ScreenTestActivity starts only when that listener's onClick
            // runs. If the listener is never invoked, nothing starts. The anonymous listener
            // captures activity, so it holds a reference to the activity for as long as the
            // listener itself is held.
            DialogUtils.showPingmuceshiDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This runs later, from the dialog's click handler, not while onChangYongClick
                    // is executing. By the time it runs, the activity passed in earlier is the one
                    // used both as Context and as the starter.
                    activity.startActivity(new Intent(activity, ScreenTestActivity.class));
                }
            });
        }
        if (clickID == 1004) {
            activity.startActivity(new Intent(activity, PhotoEditorActivity.class));
        }
        if (clickID == 1003) {
            activity.startActivity(new Intent(activity, XuanGuangPingActivity.class));
        }
        if (clickID == 1007) {
            activity.startActivity(new Intent(activity, CompassActivity.class));
        }
        if (clickID == 1008) {
            activity.startActivity(new Intent(activity, TextRecognitionActivity.class));
        }
        if (clickID == 1009) {
            activity.startActivity(new Intent(activity, LifeConversionActivity.class));
        }
        if (clickID == 1001) {
            activity.startActivity(new Intent(activity, DevicePhoneInfoActivity.class));
        }
        if (clickID == 1002) {
            activity.startActivity(new Intent(activity, NetSpeedMonitorActivity.class));
        }
        if (clickID == 1010) {
            activity.startActivity(new Intent(activity, SignalDetectorActivity.class));
        }
        if (clickID == 1011) {
            activity.startActivity(new Intent(activity, ParallaxPhotoActivity.class));
        }
        if (clickID == 1012) {
            // The debug log is written before the attempt, so the id appears in the log even when
            // the following startActivity throws.
            Log.d("StartActivityUtils", "Attempting to start DecibelMeterActivity: " + clickID);
            // Explicitly create the intent
            try {
                Intent intent = new Intent(activity, DecibelMeterActivity.class);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("StartActivityUtils", "Error starting DecibelMeterActivity", e);
                // The Toast text joins the fixed prefix with e.getMessage(). When the message is
                // null, string concatenation prints the word null, so the user sees the prefix
                // followed by "null".
                Toast.makeText(activity, "启动失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (clickID == 33) {
            activity.startActivity(new Intent(activity, TextToImageActivity.class));
        }
        if (clickID == 34) {
            activity.startActivity(new Intent(activity, ColorAssistantActivity.class));
        }
        if (clickID == 4) {
            // The small ids 4 to 9, 11 and 12 in this group open sound and utility screens that
            // differ from those the same numbers open in onHomeClick and onQiTAClick. No branch
            // here tests 10, so id 10 in this group starts nothing.
            activity.startActivity(new Intent(activity, ShengYinJueHenQiActivity.class));
        }
        if (clickID == 5) {
            activity.startActivity(new Intent(activity, SiGenMainActivity.class));
        }
        if (clickID == 6) {
            activity.startActivity(new Intent(activity, SoundMeterActivity.class));
        }
        if (clickID == 7) {
            activity.startActivity(new Intent(activity, KillMosquitoActivity.class));
        }
        if (clickID == 8) {
            activity.startActivity(new Intent(activity, RingdroidEditActivity.class));
        }
        if (clickID == 9) {
            activity.startActivity(new Intent(activity, PianoSettingActivity.class));
        }
        if (clickID == 11) {
            activity.startActivity(new Intent(activity, NoiseGeneratorActivity.class));
        }
        if (clickID == 12) {
            activity.startActivity(new Intent(activity, VoiceMainActivity.class));
        }

        if (clickID == 13) {
            // For 13 no Intent is built in this method. Control passes to
            // KeplerApiManagerUtils.openJDYouhuiquan with the activity, and whatever happens next
            // is up to that call.
            KeplerApiManagerUtils.openJDYouhuiquan(activity);

        }
        if (clickID == 14) {
            // Reads the flag stored under "jingdongad_1" in "sp_file_name", passing "yes" as the
            // third argument. A result equal to "yes" leads to the dialog; any other value opens
            // JDADNewActivity directly.
            String string = SPUtils.getString("sp_file_name", "jingdongad_1", "yes");
            if (string.equals("yes")) {
                // The screen starts only from the dialog's click listener. Dismissing the dialog
                // any other way leaves both the screen closed and the stored flag unchanged, so
                // the dialog appears again on the next tap.
                DialogUtils.showJDongTipDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, JDADNewActivity.class));
                        // "no" is written after startActivity has returned and under the same file
                        // and key that were read above. A later read that returns it takes the
                        // else branch and skips the dialog. If startActivity throws, this line is
                        // not reached and the flag stays as it was.
                        SPUtils.saveValue("sp_file_name", "jingdongad_1", "no");
                    }
                });
            } else {
                // Taken whenever the stored flag is anything other than "yes", for example after
                // the dialog has been accepted once.
                activity.startActivity(new Intent(activity, JDADNewActivity.class));
            }
        }
    }

    public static void onQiTAClick(FragmentActivity activity, UnitDataBean clickDataBean) {
        // An else-if chain on getUnitID(): the first equal value wins and the rest are skipped.
        // The tested ids are the named constants from 9 to 47, except 33, 34 and 43, plus the
        // literals 1 to 8 and every number from 1013 to 1053. An id that matches none of them
        // falls past the last branch and starts nothing. Most branches pass the id under
        // "unitDataBean" and the name under "unitDataBeanTitle"; the ones that start a bare Intent
        // are noted below.
        if (clickDataBean.getUnitID() == 1053) {
            // 1053 is tested first, but because no other branch uses 1053 its place in the chain
            // changes nothing. PdfToolBoxActivity is started with no extras.
            activity.startActivity(new Intent(activity, PdfToolBoxActivity.class));
        } else if (clickDataBean.getUnitID() == 1031) {
            Intent intentItemDetailActivity = new Intent(activity, PasswordGeneratorActivity.class);
            // 1031 opens PasswordGeneratorActivity with both extras. This is a different screen
            // from RandomPasswordActivity, which RANDOM_PASSWORD (39) opens further down the
            // chain.
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 1039) {
            // 1039, 1040 and 1041 each start their screens with a bare Intent, with no id or title
            // attached.
            activity.startActivity(new Intent(activity, HeartRateActivity.class));
        } else if (clickDataBean.getUnitID() == 1040) {
            activity.startActivity(new Intent(activity, BatteryTempMonitorActivity.class));
        } else if (clickDataBean.getUnitID() == 1041) {
            activity.startActivity(new Intent(activity, FluidSimActivity.class));
        } else if (clickDataBean.getUnitID() == 1042) {
            Intent intentItemDetailActivity = new Intent(activity, LongImageStitchActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 1043) {
            // 1043 and 1044 also start with no extras, while 1042, 1045, 1046 and 1047 around them
            // pass both the id and the name.
            activity.startActivity(new Intent(activity, QuoteCardActivity.class));
        } else if (clickDataBean.getUnitID() == 1044) {
            activity.startActivity(new Intent(activity, FutureLetterActivity.class));
        } else if (clickDataBean.getUnitID() == 1045) {
            Intent intentItemDetailActivity = new Intent(activity, FourierDrawActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 1046) {
            Intent intentItemDetailActivity = new Intent(activity, AntiGravityActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 1047) {
            Intent intentItemDetailActivity = new Intent(activity, RetirementCountdownActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == COLOR_BLIND_TEST) {
            // The branches from here on test the named constants. Each builds the same two extras,
            // so the started screen can read its own id back; for example, COLOR_BLIND_TEST passes
            // 22 together with the entry's name.
            Intent intentItemDetailActivity = new Intent(activity, ColorBlindTestActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == MORTGAGE_CALCULATOR) {
            Intent intentItemDetailActivity = new Intent(activity, MortgageCalculatorActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == NOTIFY_SELF) {
            Intent intentItemDetailActivity = new Intent(activity, NotifySelfActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == REACTION_TEST) {
            Intent intentItemDetailActivity = new Intent(activity, ReactionTestActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == DECISION_WHEEL) {
            Intent intentItemDetailActivity = new Intent(activity, DecisionWheelActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == WHO_PAYS) {
            Intent intentItemDetailActivity = new Intent(activity, WhoPaysActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == RELATIVE_CONVERTER) {
            Intent intentItemDetailActivity = new Intent(activity, RelativeConverterActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == SCOREBOARD) {
            Intent intentItemDetailActivity = new Intent(activity, ScoreboardActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == VIBRATOR) {
            Intent intentItemDetailActivity = new Intent(activity, VibratorActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == OBJECT_COUNTER) {
            Intent intentItemDetailActivity = new Intent(activity, ObjectCounterActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == WORK_COST_EFFECTIVE) {
            Intent intentItemDetailActivity = new Intent(activity, WorkCostEffectiveActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == SUN_STARS_FOLLOW) {
            Intent intentItemDetailActivity = new Intent(activity, SunAndStarsFollowActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == SOLAR_SYSTEM) {
            // SUN_STARS_FOLLOW (21) is tested before SOLAR_SYSTEM (20). Since the values differ,
            // swapping the two branches would not change which screen any id opens.
            Intent intentItemDetailActivity = new Intent(activity, SolarSystemActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == RANDOM_ESSAYS) {
            // RANDOM_ESSAYS through THIS_DAY_IN_HISTORY are tested in descending order from 19 to
            // 11. Each branch opens the activity named next to its constant and passes the matched
            // id and the name.
            Intent intentItemDetailActivity = new Intent(activity, RandomEssaysActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == SMALL_DICTIONARY_ABBREVIATIONS) {
            Intent intentItemDetailActivity = new Intent(activity, SmallDictionaryOfAbbreviationsActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == CHEESY_LOVE_WORDS) {
            Intent intentItemDetailActivity = new Intent(activity, CheesyLoveWordsActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == DOG_DIARY) {
            Intent intentItemDetailActivity = new Intent(activity, DogDiaryActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == POISONOUS_CHICKEN_SOUP_SOUL) {
            Intent intentItemDetailActivity = new Intent(activity, PoisonousChickenSoupForSoulActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == DAILY_MORNING_POST) {
            Intent intentItemDetailActivity = new Intent(activity, DailyMorningPostActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == CHINESE_TO_PINYIN) {
            Intent intentItemDetailActivity = new Intent(activity, ChineseToPinYinActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == XIN_HUA_DICTIONARY) {
            Intent intentItemDetailActivity = new Intent(activity, XinHuaDictionaryActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == THIS_DAY_IN_HISTORY) {
            Intent intentItemDetailActivity = new Intent(activity, ThisDayInHistoryActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == MO_SI_CODE_Effect) {
            // 10 and 9 come after the descending run. Because all values are unique, only the
            // value decides the outcome and the position in the chain does not.
            Intent intentItemDetailActivity = new Intent(activity, MorseCodeEffectActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == MO_SI_CODE) {
            Intent intentItemDetailActivity = new Intent(activity, MorseCodeActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == TIAN_GAN_DI_ZHI) {
            // TIAN_GAN_DI_ZHI (35) is tested after the ids 9 to 32 and before 36 to 47. The order
            // has no effect because no earlier branch uses 35.
            Intent intentItemDetailActivity = new Intent(activity, TianGanDiZhiActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == LIFE_PROGRESS) {
            Intent intentItemDetailActivity = new Intent(activity, LifeProgressActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == IMAGE_PATINA) {
            Intent intentItemDetailActivity = new Intent(activity, ImagePatinaActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == IMAGE_RESIZER) {
            Intent intentItemDetailActivity = new Intent(activity, ImageResizerActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == RANDOM_PASSWORD) {
            // RANDOM_PASSWORD (39) opens RandomPasswordActivity, which is separate from the 1031
            // branch near the top of the chain.
            Intent intentItemDetailActivity = new Intent(activity, RandomPasswordActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == ID_PHOTO_DIY) {
            Intent intentItemDetailActivity = new Intent(activity, IDPhotoActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == MORSE_LIGHT) {
            Intent intentItemDetailActivity = new Intent(activity, MorseLightActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == LUX_METER) {
            // This branch carries extras, while the literal 42 in onChangYongClick starts the same
            // activity without them.
            Intent intentItemDetailActivity = new Intent(activity, LuxMeterActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == BINAURAL_BEATS) {
            // BINAURAL_BEATS is one of the few constant branches that uses a bare Intent. Its id
            // and name are not passed, which matches the 44 branch in onChangYongClick.
            activity.startActivity(new Intent(activity, BinauralBeatsActivity.class));
        } else if (clickDataBean.getUnitID() == GLOW_STICK) {
            Intent intentItemDetailActivity = new Intent(activity, GlowStickActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == DARKROOM_FLASHLIGHT) {
            // DARKROOM_FLASHLIGHT is 47, the highest of the named constants that this chain tests.
            Intent intentItemDetailActivity = new Intent(activity, DarkroomFlashlightActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == IMAGE_COMPRESSOR || clickDataBean.getUnitID() == 1048) {
            // Two ids reach this screen: IMAGE_COMPRESSOR (46) and the literal 1048. The extra
            // carries whichever id matched, so an entry with 1048 passes 1048 and an entry with 46
            // passes 46, and the started screen can tell the two entries apart.
            Intent intentItemDetailActivity = new Intent(activity, ImageCompressorActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 1014) {
            // 1014 opens MembershipBenefitsActivity with no extras, even though it sits among
            // literal branches that pass both the id and the name.
            activity.startActivity(new Intent(activity, MembershipBenefitsActivity.class));
        } else if (clickDataBean.getUnitID() == 1015) {
            // From 1015 on, the local is named intent instead of intentItemDetailActivity, but the
            // two extras and their keys are the same.
            Intent intent = new Intent(activity, ClipboardWorkshopActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1013) {
            Intent intent = new Intent(activity, PathEffectDemoActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1016) {
            Intent intent = new Intent(activity, WifiAnalyzerActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1017) {
            Intent intent = new Intent(activity, CellSignalAnalyzerActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1018) {
            Intent intent = new Intent(activity, SatelliteInfoActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1019) {
            Intent intent = new Intent(activity, QuitSmokingHomeActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1020) {
            Intent intent = new Intent(activity, ImageWorkshopMainActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1021) {
            Intent intent = new Intent(activity, SensorMonitorActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1022) {
            Intent intent = new Intent(activity, HumidityMonitorActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1038) {
            // 1038 sits between 1022 and 1023 rather than in numeric order. Only its value
            // matters, because no other branch tests 1038.
            Intent intent = new Intent(activity, ArRulerActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1023) {
            Intent intent = new Intent(activity, ForgeActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1024) {
            Intent intent = new Intent(activity, FancyTextActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1026) {
            // 1025 is not tested between 1024 and 1026; its branch appears near the end of the
            // chain and opens MemeGeneratorActivity.
            Intent intent = new Intent(activity, ImageFormatActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1027) {
            Intent intent = new Intent(activity, BingWallpaperActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1028) {
            Intent intent = new Intent(activity, GradientMakerActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1029) {
            Intent intent = new Intent(activity, TextWorkshopActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1030) {
            Intent intent = new Intent(activity, DiceActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1032) {
            Intent intent = new Intent(activity, ParticleSandboxActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1033) {
            Intent intent = new Intent(activity, GravityMazeActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1034) {
            Intent intent = new Intent(activity, StarMapActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1035) {
            Intent intent = new Intent(activity, NfcReaderActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1036) {
            Intent intent = new Intent(activity, MagneticDetectorActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1049) {
            // 1049, 1052, 1050 and 1051 are tested in that order. They are all distinct, so each
            // still reaches its own screen regardless of position.
            Intent intent = new Intent(activity, SeismographActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1052) {
            Intent intent = new Intent(activity, PixelArtActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1050) {
            Intent intent = new Intent(activity, SpectrumAnalyzerActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1051) {
            Intent intent = new Intent(activity, TextWallpaperActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1037) {
            Intent intent = new Intent(activity, SpiritLevelActivity.class);
            intent.putExtra("unitDataBean", clickDataBean.getUnitID());
            intent.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intent);
        } else if (clickDataBean.getUnitID() == 1025) {
            Intent intentItemDetailActivity = new Intent(activity, MemeGeneratorActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 1) {
            // The literal ids 1 to 8 are tested last. They overlap numerically with the "home" and
            // "changyong" ids but are separate from them: 4 opens ProtractorActivity here,
            // FieldCharacterShapeActivity in onHomeClick and ShengYinJueHenQiActivity in
            // onChangYongClick.
            Intent intentItemDetailActivity = new Intent(activity, WorldClockActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 2) {
            Intent intentItemDetailActivity = new Intent(activity, BMICalculatorActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 3) {
            Intent intentItemDetailActivity = new Intent(activity, DateIntervalActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 4) {
            Intent intentItemDetailActivity = new Intent(activity, ProtractorActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 5) {

        } else if (clickDataBean.getUnitID() == 6) {
            // Id 6 opens LevelActivity, while 1037 opens SpiritLevelActivity. They are independent
            // branches and share no routing.
            Intent intentItemDetailActivity = new Intent(activity, LevelActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 7) {
            Intent intentItemDetailActivity = new Intent(activity, LightActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        } else if (clickDataBean.getUnitID() == 8) {
            // 8 is the final test in the chain. Any id that reaches this point unmatched leaves
            // the method without starting an activity.
            Intent intentItemDetailActivity = new Intent(activity, RuleActivity.class);
            intentItemDetailActivity.putExtra("unitDataBean", clickDataBean.getUnitID());
            intentItemDetailActivity.putExtra("unitDataBeanTitle", clickDataBean.getUnitName());
            activity.startActivity(intentItemDetailActivity);
        }

    }
}
