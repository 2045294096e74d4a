/*
 * Turns a string key from a menu, banner or push notification into an app screen or a URL viewer.
 * Routing serves in-app taps: it starts the target at once, and when tipe is "link" it chooses a
 * viewer by testing the URL for substrings. RoutingFCM serves notifications: it only builds an
 * Intent and hands it back for the caller to launch. The two methods share most keys, but "pln",
 * "bayar", "histori_presensi", "mutasi_ewallet" and "history_transaksi" lead to different screens
 * in each. Neither method keeps state between calls, so each result depends only on its arguments.
 */
package com.seldara.digi.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.HistoryTransaksikuPnmDigiActivity;
import com.seldara.digi.member.ui.member_presensi.history_presensi.HistoryPresensikuPnmDigiActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.WalletMutationListActivity;
import com.seldara.digi.member.ui.member_dompet.TransferWalletActivity;
import com.seldara.digi.member.ui.member_ems.EmsCekStatusModul;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoCekStatusModul;
import com.seldara.digi.member.ui.member_top_up.TopUpChannelListExpandActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.digi.webview_modul.webmodul.BPJSBPU;
import com.seldara.digi.webview_modul.webmodul.BPJSTK;
import com.seldara.digi.webview_modul.webmodul.BRIGuna;
import com.seldara.digi.webview_modul.webmodul.Chatat;
import com.seldara.digi.webview_modul.webmodul.DigiAduanKaryawan;
import com.seldara.digi.webview_modul.webmodul.DigiCash;
import com.seldara.digi.webview_modul.webmodul.DigiDor;
import com.seldara.digi.webview_modul.webmodul.DigiMerch;
import com.seldara.digi.webview_modul.webmodul.DisburseMekaar;
import com.seldara.digi.webview_modul.webmodul.HCDEvent;
import com.seldara.digi.webview_modul.webmodul.HCDSurvey;
import com.seldara.digi.webview_modul.webmodul.HCDTalent;
import com.seldara.digi.webview_modul.webmodul.HucaKaryawan;
import com.seldara.digi.webview_modul.webmodul.JadwalImsakiyah;
import com.seldara.digi.webview_modul.webmodul.KantorPNM;
import com.seldara.digi.webview_modul.webmodul.Kecipir;
import com.seldara.digi.webview_modul.webmodul.KopkarMadani;
import com.seldara.digi.webview_modul.webmodul.MTMDigi;
import com.seldara.digi.webview_modul.webmodul.MekaarEmas;
import com.seldara.digi.webview_modul.webmodul.PNMAbas;
import com.seldara.digi.webview_modul.webmodul.PNMDonasi;
import com.seldara.digi.webview_modul.webmodul.PNMEOffice;
import com.seldara.digi.webview_modul.webmodul.PNMEds;
import com.seldara.digi.webview_modul.webmodul.PNMFutsal;
import com.seldara.digi.webview_modul.webmodul.PNMGratifikasi;
import com.seldara.digi.webview_modul.webmodul.PNMJuara;
import com.seldara.digi.webview_modul.webmodul.PNMKopkar;
import com.seldara.digi.webview_modul.webmodul.PNMMBM;
import com.seldara.digi.webview_modul.webmodul.PNMMDM;
import com.seldara.digi.webview_modul.webmodul.PNMMusic;
import com.seldara.digi.webview_modul.webmodul.PNMPanicButton;
import com.seldara.digi.webview_modul.webmodul.PNMReksa;
import com.seldara.digi.webview_modul.webmodul.PNMRunningClub;
import com.seldara.digi.webview_modul.webmodul.PNMSITAMPAN;
import com.seldara.digi.webview_modul.webmodul.PNMSepedaClub;
import com.seldara.digi.webview_modul.webmodul.PNMShop;
import com.seldara.digi.webview_modul.webmodul.PNMSurvey;
import com.seldara.digi.webview_modul.webmodul.PNMTravel;
import com.seldara.digi.webview_modul.webmodul.PeduliLindungi;
import com.seldara.digi.webview_modul.webmodul.SatuDiAngkasa;
import com.seldara.digi.webview_modul.webmodul.ScreeningCovid19;
import com.seldara.digi.webview_modul.webmodul.SiJago;
import com.seldara.digi.webview_modul.webmodul.WarungMekaar;

/**
 * Has static methods only and no fields, so callers use it without creating an instance and
 * concurrent calls share nothing.
 */
public class RoutingHelpers {

    /**
     * Dispatches a menu or banner target: when tipe is "link", nilai is a URL; otherwise nilai is
     * a fixed key that picks a screen. A key that matches no branch starts nothing. A null nilai
     * or tipe throws a NullPointerException before any branch runs.
     */
    public static void Routing(Context activity,String nilai, String tipe, String title){
            // The empty check runs before the tipe test, so an empty nilai does nothing even when
            // tipe is "link". An empty string never reaches the substring tests below.
            if (nilai.isEmpty()||nilai.equals("")) {

            } else if (tipe.equals("link")) {
                if(nilai.contains(".pdf")){
                    // Uri.parse does not validate the string, so a malformed URL is still handed
                    // to the system as it stands.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nilai));
                    // createChooser makes the system show its app picker every time, even when the
                    // user has already set a default PDF or browser app.
                    activity.startActivity(Intent.createChooser(viewIntent,"Chose browser"));
                }else if(nilai.contains("tiny")){
                    // Only the Chrome launch sits inside the try. ActivityNotFoundException is
                    // thrown when the named Chrome component is not installed or cannot be
                    // started, and that sends control to the plain view intent below.
                    try {
                        Intent chrome_intent = new Intent(Intent.ACTION_MAIN);
                        // The component string names the package and activity in "package/class"
                        // form, so the intent goes directly to that Chrome activity rather than
                        // through intent resolution.
                        chrome_intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                        chrome_intent.addCategory(Intent.CATEGORY_LAUNCHER);

                        Uri first_website = Uri.parse(nilai);
                        // The URL travels as the intent's data on a MAIN intent, so it reaches the
                        // Chrome activity along with the launch.
                        chrome_intent.setData(first_website);
                        activity.startActivity(chrome_intent);


                    }catch (ActivityNotFoundException ex){
                        // The fallback is an implicit ACTION_VIEW with no chooser, so the system
                        // opens the user's default handler for the URL, or asks if no default is
                        // set.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nilai)));

                    }
                }
                else {
                    // Any link URL that matches neither ".pdf" nor "tiny" opens in the in-app URL
                    // screen. The launch below casts the Context to Activity so it can call
                    // startActivityForResult; a non-Activity Context, such as an Application,
                    // throws ClassCastException at that point. The screen's result returns to the
                    // caller's onActivityResult with request code 999.
                    Intent intent = new Intent(activity, PKMEventUrlActivity.class);
                    // These three extras are the same ones RoutingFCM sets for keys containing
                    // "http", so PKMEventUrlActivity gets the same input from both paths.
                    intent.putExtra("title", "kosong");
                    intent.putExtra("url", nilai);
                    intent.putExtra("class_back", "EmpDashboardActivity");
                    ((Activity) activity).startActivityForResult(intent,999);
                }
            } else if (nilai.equals("presensi")) {
                // The key branches are reached only when tipe is not "link". If tipe is "link" and
                // nilai is "presensi", the link branch above handles it and opens the in-app URL
                // screen with "presensi" as its url.
                activity.startActivity(new Intent(activity, AbsenceQrActivity.class));
            } else if (nilai.equals("pulsa_prabayar")) {
                // Each comparison uses equals, so it is exact and case-sensitive: "Pulsa_Prabayar"
                // matches nothing and starts no screen.
                activity.startActivity(new Intent(activity, TopUpPrepaidDigiActivity.class));
            } else if (nilai.equals("telkom")) {
                activity.startActivity(new Intent(activity, TelkomActivity.class));
            } else if (nilai.equals("pln")) {
                // The key here is "pln". RoutingFCM uses "pln_prabayar" for the same PlnActivity,
                // and "pln" sent to RoutingFCM falls through to its default.
                activity.startActivity(new Intent(activity, PlnActivity.class));
            } else if (nilai.equals("pln_pascabayar")) {
                activity.startActivity(new Intent(activity, PlnActivityPascaBayar.class));
            } else if (nilai.equals("topup")) {
                activity.startActivity(new Intent(activity, TopUpChannelListExpandActivity.class));
            } else if (nilai.equals("profile")) {
                // BottomActivity reads which tab to show from the "targetfragment" extra.
                // RoutingFCM sets the same "profile" value for this key.
                Intent intent = new Intent(activity, BottomActivity.class);
                intent.putExtra("targetfragment", "profile");
                activity.startActivity(intent);
            } else if (nilai.equals("bayar")) {
                // In this method "bayar" opens the transfer screen directly. RoutingFCM sends the
                // same key to BottomActivity with "targetfragment" set to "walletmenu".
                activity.startActivity(new Intent(activity, TransferWalletActivity.class));

            }else if(nilai.equals("histori_presensi")){
                // This opens the attendance history screen. RoutingFCM sends "histori_presensi" to
                // BottomActivity with "targetfragment" set to "history_transaksi".
                activity.startActivity(new Intent(activity, HistoryPresensikuPnmDigiActivity.class));
            }else if(nilai.equals("mutasi_ewallet")){
                // This opens the wallet mutation list directly. In RoutingFCM the same key lands
                // on the "history_transaksi" tab of BottomActivity.
                activity.startActivity(new Intent(activity, WalletMutationListActivity.class));

            }
            else if(nilai.equals("donasi")){
                // Branches are tried from top to bottom, so a key's position in the chain decides
                // only how many comparisons run before it matches. No two branches test the same
                // key.
                activity.startActivity(new Intent(activity, PNMDonasi.class));
            }else if(nilai.equals("pnm_reksa")){
                activity.startActivity(new Intent(activity, PNMReksa.class));
            }
            else if(nilai.equals("kantor_pnm")){
                activity.startActivity(new Intent(activity, KantorPNM.class));
            }
            else if(nilai.equals("pnm_survey")){
                activity.startActivity(new Intent(activity, PNMSurvey.class));
            }
            else if(nilai.equals("mandiri_emoney")){
                activity.startActivity(new Intent(activity, MandiriEmoneyPNMActivity.class));
            }
            else if(nilai.equals("mtix")){
                activity.startActivity(new Intent(activity, MtixPNMActivity.class));
            }
            else if(nilai.equals("linkaja")){
                activity.startActivity(new Intent(activity, LinkAjaPNMActivity.class));
            }
            else if(nilai.equals("pulsa_pascabayar")){
                activity.startActivity(new Intent(activity, PulsaPascabayarActivity.class));
            }else if(nilai.equals("history_transaksi")){
                // This opens the transaction history activity directly. RoutingFCM instead opens
                // BottomActivity with "targetfragment" set to "history_transaksi".
                activity.startActivity(new Intent(activity, HistoryTransaksikuPnmDigiActivity.class));
            }else if(nilai.equals("bpjs_kesehatan")){
                activity.startActivity(new Intent(activity, BpjsActivity.class));
            }else if(nilai.equals("gift_card")){
                activity.startActivity(new Intent(activity, GpGiftCardPNMActivity.class));
            }else if(nilai.equals("bpjs_bpu")){
                activity.startActivity(new Intent(activity, BPJSBPU.class));
            }else if(nilai.equals("digi_cash")){
                activity.startActivity(new Intent(activity, DigiCash.class));
            }else if(nilai.equals("satu_diangkasa")){
                activity.startActivity(new Intent(activity, SatuDiAngkasa.class));
            }else if(nilai.equals("emas")){
                activity.startActivity(new Intent(activity, MekaarEmas.class));
            }else if(nilai.equals("pnm_juara")){
                activity.startActivity(new Intent(activity, PNMJuara.class));
            }else if(nilai.equals("pnm_eds")){
                activity.startActivity(new Intent(activity, PNMEds.class));
            }else if(nilai.equals("disburse_mekaar")){
                activity.startActivity(new Intent(activity, DisburseMekaar.class));
            }else if(nilai.equals("pnm_events")){
                // The key "pnm_events" maps to EmsCekStatusModul, and RoutingFCM uses the same
                // mapping.
                activity.startActivity(new Intent(activity, EmsCekStatusModul.class));
            }else if(nilai.equals("pnm_kopkar")){
                activity.startActivity(new Intent(activity,PNMKopkar.class));
            }else if(nilai.equals("kecipir")){
                activity.startActivity(new Intent(activity,Kecipir.class));
            }
            else if(nilai.equals("chatat")){
                activity.startActivity(new Intent(activity,Chatat.class));
            }
            else if(nilai.equals("running_club")){
                activity.startActivity(new Intent(activity,PNMRunningClub.class));
            }
            else if(nilai.equals("sijago")){
                activity.startActivity(new Intent(activity,SiJago.class));
            }
            else if(nilai.equals("sepeda_club")){
                activity.startActivity(new Intent(activity,PNMSepedaClub.class));
            }
            else if(nilai.equals("pnm_shop")){
                activity.startActivity(new Intent(activity,PNMShop.class));
            }
            else if(nilai.equals("pnm_abas")){
                activity.startActivity(new Intent(activity,PNMAbas.class));
            }
            else if(nilai.equals("pnm_futsal")){
                activity.startActivity(new Intent(activity,PNMFutsal.class));
            }
            else if(nilai.equals("tarik_saldo")){
                // "tarik_saldo" opens TarikSaldoCekStatusModul here and in RoutingFCM.
                activity.startActivity(new Intent(activity,TarikSaldoCekStatusModul.class));
            }
            else if(nilai.equals("pnm_pdam")){
                activity.startActivity(new Intent(activity,PDAMActivity.class));
            }
            else if(nilai.equals("pnm_music")){
                activity.startActivity(new Intent(activity,PNMMusic.class));
            }
            else if(nilai.equals("screening_covid19")){
                // This is the only key branch in this method besides "profile" that adds an extra.
                // "cek_screen" is passed as the string "1", not as an int, and RoutingFCM sets the
                // same value.
                Intent intent = new Intent(activity,ScreeningCovid19.class);
                intent.putExtra("cek_screen","1");
                activity.startActivity(intent);
            }
             else if(nilai.equals("kopkar_madani")){
                 // From here on the branches differ only in indentation. Each one still starts
                 // exactly one activity with no extras.
                 activity.startActivity(new Intent(activity,KopkarMadani.class));
             }
             else if(nilai.equals("mdm")){
                 activity.startActivity(new Intent(activity,PNMMDM.class));
             }
             else if(nilai.equals("jadwal_imsakiyah")){
                 activity.startActivity(new Intent(activity,JadwalImsakiyah.class));
             }else if(nilai.equals("digi_merch")){
                 activity.startActivity(new Intent(activity,DigiMerch.class));
             }
             else if(nilai.equals("mtm_digi")){
                 activity.startActivity(new Intent(activity,MTMDigi.class));
             }
             else if(nilai.equals("mbm_asset")){
                 // The key "mbm_asset" maps to PNMMBM, and RoutingFCM uses the same pairing.
                 activity.startActivity(new Intent(activity,PNMMBM.class));
             }
             else if(nilai.equals("digi_aduan_karyawan")){
                 activity.startActivity(new Intent(activity,DigiAduanKaryawan.class));
             }
             else if(nilai.equals("peduli_lindungi")){
                 activity.startActivity(new Intent(activity,PeduliLindungi.class));
             }
             else if(nilai.equals("panic_button")){
                 activity.startActivity(new Intent(activity,PNMPanicButton.class));
             }
             else if(nilai.equals("bpjstk")){
                 activity.startActivity(new Intent(activity,BPJSTK.class));
             }
             else if(nilai.equals("digidor")){
                 activity.startActivity(new Intent(activity,DigiDor.class));
             }
             else if(nilai.equals("warung_mekaarkaryawan")){
                 // The key "warung_mekaarkaryawan" opens WarungMekaar in both methods, so a key
                 // renamed in one method has to be renamed in the other.
                 activity.startActivity(new Intent(activity,WarungMekaar.class));
             }
            else if(nilai.equals("huca")){
                activity.startActivity(new Intent(activity,HucaKaryawan.class));
             }
            else if(nilai.equals("hcd_survey")){
                activity.startActivity(new Intent(activity,HCDSurvey.class));
             }
            else if(nilai.equals("hcd_event")){
                activity.startActivity(new Intent(activity,HCDEvent.class));
             }
            else if(nilai.equals("hcd_talent")){
                activity.startActivity(new Intent(activity,HCDTalent.class));
             }else if(nilai.equals("briguna")){
                activity.startActivity(new Intent(activity,BRIGuna.class));
             }else if(nilai.equals("pnm_travel")){
                activity.startActivity(new Intent(activity,PNMTravel.class));
             }else if(nilai.equals("pnm_eoffice")){
                 activity.startActivity(new Intent(activity,PNMEOffice.class));
             }else if(nilai.equals("pnm_gratifikasi")){
                 activity.startActivity(new Intent(activity,PNMGratifikasi.class));
             }else if(nilai.equals("sitampan")){
                 // "sitampan" is the last key. Any other non-empty, non-link key leaves the chain
                 // with no action, whereas RoutingFCM falls back to BottomActivity.
                 activity.startActivity(new Intent(activity,PNMSITAMPAN.class));
             }


    }

    /**
     * Builds the screen intent for a push notification key and returns it for the caller to
     * launch. Every key only builds an intent and starts nothing, including the ".pdf" and
     * "http" fallbacks.
     */
    public static Intent RoutingFCM(Context activity,String nilai,Intent _intent){
        // The variable is declared without a value. Every case and the default assign it before
        // break, so it is definitely assigned and the method never returns null.
        Intent intent;
        // A switch on a String compares with equals, so matching is exact and case-sensitive, and
        // a null nilai throws NullPointerException before any case runs.
        switch (nilai) {
            case "presensi":
                intent = new Intent(activity, AbsenceQrActivity.class);
                break;
            case "pulsa_prabayar":
                intent = new Intent(activity, TopUpPrepaidDigiActivity.class);
                break;
            case "telkom":
                intent = new Intent(activity, TelkomActivity.class);
                break;
            // This method uses "pln_prabayar" where Routing uses "pln". The bare "pln" key is not
            // a case here, so it reaches the default and opens BottomActivity.
            case "pln_prabayar":
                intent = new Intent(activity, PlnActivity.class);
                break;
            case "pln_pascabayar":
                intent = new Intent(activity, PlnActivityPascaBayar.class);
                break;
            case "topup":
                intent = new Intent(activity, TopUpChannelListExpandActivity.class);
                break;
            case "profile":
                // Several keys route to BottomActivity and differ only in "targetfragment":
                // "profile", "walletmenu" or "history_transaksi".
                intent = new Intent(activity, BottomActivity.class);
                intent.putExtra("targetfragment", "profile");
                break;
            case "bayar":
                // From a notification, "bayar" opens the wallet tab in BottomActivity, not the
                // transfer screen that Routing starts.
                intent = new Intent(activity, BottomActivity.class);
                intent.putExtra("targetfragment", "walletmenu");
                break;
            case "histori_presensi":
                // "histori_presensi", "mutasi_ewallet" and "history_transaksi" all set the same
                // "history_transaksi" fragment value, so these three keys give equal intents.
                intent = new Intent(activity, BottomActivity.class);
                intent.putExtra("targetfragment", "history_transaksi");
                break;
            case "mutasi_ewallet":
                intent = new Intent(activity, BottomActivity.class);
                intent.putExtra("targetfragment", "history_transaksi");
                break;
            case "donasi":
                intent = new Intent(activity, PNMDonasi.class);
                break;
            case "pnm_reksa":
                intent = new Intent(activity, PNMReksa.class);
                break;
            case "kantor_pnm":
                intent = new Intent(activity, KantorPNM.class);
                break;
            case "pnm_survey":
                intent = new Intent(activity, PNMSurvey.class);
                break;
            case "mandiri_emoney":
                intent = new Intent(activity, MandiriEmoneyPNMActivity.class);
                break;
            case "mtix":
                intent = new Intent(activity, MtixPNMActivity.class);
                break;
            case "linkaja":
                intent = new Intent(activity, LinkAjaPNMActivity.class);
                break;
            // Unlike the if chain in Routing, the order of switch cases does not change which one
            // matches. Duplicate case labels are a compile error, so each key can appear only
            // once.
            case "digi_cash":
                intent = new Intent(activity, DigiCash.class);
                break;
            case "pulsa_pascabayar":
                intent = new Intent(activity, PulsaPascabayarActivity.class);
                break;
            case "history_transaksi":
                intent = new Intent(activity, BottomActivity.class);
                intent.putExtra("targetfragment", "history_transaksi");
                break;
            case "bpjs_kesehatan":
                intent = new Intent(activity, BpjsActivity.class);
                break;
            case "gift_card":
                intent = new Intent(activity, GpGiftCardPNMActivity.class);
                break;
            case "bpjs_bpu":
                intent = new Intent(activity, BPJSBPU.class);
                break;
            case "satu_diangkasa":
                intent = new Intent(activity, SatuDiAngkasa.class);
                break;
            case "emas":
                intent = new Intent(activity, MekaarEmas.class);
                break;
            case "pnm_juara":
                intent = new Intent(activity, PNMJuara.class);
                break;
            case "pnm_eds":
                intent = new Intent(activity, PNMEds.class);
                break;
            case "disburse_mekaar":
                intent = new Intent(activity, DisburseMekaar.class);
                break;
            case "pnm_events":
                intent = new Intent(activity, EmsCekStatusModul.class);
                break;
            case "pnm_kopkar":
                intent = new Intent(activity, PNMKopkar.class);
                break;
            case "kecipir":
                intent = new Intent(activity, Kecipir.class);
                break;
            case "chatat":
                intent = new Intent(activity, Chatat.class);
                break;
            case "running_club":
                intent = new Intent(activity, PNMRunningClub.class);
                break;
            case "sijago":
                intent = new Intent(activity, SiJago.class);
                break;
            case "sepeda_club":
                intent = new Intent(activity, PNMSepedaClub.class);
                break;
            case "pnm_shop":
                intent = new Intent(activity, PNMShop.class);
                break;
            case "pnm_abas":
                intent = new Intent(activity, PNMAbas.class);
                break;
            case "pnm_futsal":
                intent = new Intent(activity, PNMFutsal.class);
                break;
            case "tarik_saldo":
                intent = new Intent(activity, TarikSaldoCekStatusModul.class);
                break;
            case "pnm_pdam":
                intent = new Intent(activity, PDAMActivity.class);
                break;
            case "pnm_music":
                intent = new Intent(activity, PNMMusic.class);
                break;
            case "screening_covid19":
                // This is the only case outside BottomActivity that adds an extra besides
                // "nomor_hp"; "cek_screen" is the string "1".
                intent = new Intent(activity, ScreeningCovid19.class);
                intent.putExtra("cek_screen", "1");
                break;
            case "kopkar_madani":
                intent = new Intent(activity, KopkarMadani.class);
                break;
            case "mdm":
                intent = new Intent(activity, PNMMDM.class);
                break;
            case "jadwal_imsakiyah":
                intent = new Intent(activity, JadwalImsakiyah.class);
                break;
            case "digi_merch":
                intent = new Intent(activity, DigiMerch.class);
                break;
            case "mtm_digi":
                intent = new Intent(activity, MTMDigi.class);
                break;
            case "mbm_asset":
                intent = new Intent(activity, PNMMBM.class);
                break;
            case "digi_aduan_karyawan":
                intent = new Intent(activity, DigiAduanKaryawan.class);
                break;
            case "peduli_lindungi":
                intent = new Intent(activity, PeduliLindungi.class);
                break;
            case "panic_button":
                intent = new Intent(activity, PNMPanicButton.class);
                break;
            case "bpjstk":
                intent = new Intent(activity, BPJSTK.class);
                break;
            case "digidor":
                intent = new Intent(activity, DigiDor.class);
                break;
            case "warung_mekaarkaryawan":
                intent = new Intent(activity, WarungMekaar.class);
                break;
            case "huca":
                intent = new Intent(activity, HucaKaryawan.class);
                break;
            case "hcd_survey":
                intent = new Intent(activity, HCDSurvey.class);
                break;
            case "hcd_event":
                intent = new Intent(activity, HCDEvent.class);
                break;
            case "hcd_talent":
                intent = new Intent(activity, HCDTalent.class);
                break;
            case "briguna":
                intent = new Intent(activity, BRIGuna.class);
                break;
            case "pnm_travel":
                intent = new Intent(activity, PNMTravel.class);
                break;
            case "pnm_eoffice":
                intent = new Intent(activity, PNMEOffice.class);
                break;
            case "pnm_gratifikasi":
                intent = new Intent(activity, PNMGratifikasi.class);
                break;
            case "sitampan":
                intent = new Intent(activity, PNMSITAMPAN.class);
                break;
            default:
                // Unknown targets: PDFs and web links get their own intents, anything else falls back to the dashboard
                if (nilai.contains(".pdf")) {
                    // The .pdf test runs before the http test, so a PDF served over http opens the
                    // chooser and not the in-app URL screen. The _intent argument is replaced only
                    // here. The value returned for this key is the chooser wrapper around the
                    // plain view intent.
                    _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nilai));
                    intent = Intent.createChooser(_intent, "Chose browser");
                } else if (nilai.contains("http") || nilai.contains("https")) {
                    // Any key containing "http" returns an intent for the in-app URL screen.
                    intent = new Intent(activity, PKMEventUrlActivity.class);
                    // These match the extras that Routing's link branch sends to
                    // PKMEventUrlActivity. No request code is attached here, because the caller
                    // decides how to launch the intent.
                    intent.putExtra("title", "kosong");
                    intent.putExtra("url", nilai);
                    intent.putExtra("class_back", "EmpDashboardActivity");
                } else {
                    // This intent has no "targetfragment" extra, unlike the profile, wallet and
                    // history cases, so BottomActivity receives only "nomor_hp".
                    intent = new Intent(activity, BottomActivity.class);
                }
                // The break ends the default; every branch above has already assigned intent.
                break;
        }
        // Every returned intent gets an empty "nomor_hp" extra.
        intent.putExtra("nomor_hp","");
        // In the ".pdf" case, "nomor_hp" is set on the chooser wrapper, not on the inner view
        // intent. No launch flags are added here, so a caller starting the intent from a
        // non-Activity Context must add FLAG_ACTIVITY_NEW_TASK itself.
        return intent;
    }


}
