package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the activities, adapters, receivers and services: the repeat rules,
 * reminders, list and database helpers, navigation, and files and media.
 * Day numbers count the local calendar days since 1 January 2015 (day 0).
 */
public final class Support {

    // 1 januari 2015 00:00 UTC; de dagrekening hieronder werkt met UTC-kalenders, zodat de
    // zomertijd de dagnummers niet kan verschuiven.
    private static final long DAG_NUL = 1420070400000L;
    // bit per weekdag, index is Calendar.DAY_OF_WEEK (zelfde tabel als KiesDatum)
    private static final int[] BIT = {0, 1, 64, 32, 16, 8, 4, 2};

    //==============================================================================================
    // Herhalingen: de volgende datum van een terugkerend item
    //==============================================================================================
    // Elke getItemdagenCase-methode geeft de eerste datum van de reeks die later is dan
    // referentieDag. De reeks is verankerd op itemDagen; ligt itemDagen al na referentieDag, dan
    // blijft de datum ongewijzigd. Zo schuift het nachtelijk onderhoud (referentie = gisteren) een
    // item van vandaag niet door, en geeft f(x, x) in Scheduled altijd een waarde groter dan x.

    // dagelijks
    public static int getItemdagenCase1(int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        return referentieDag + 1;
    }

    // elke werkdag (maandag t/m vrijdag)
    public static int getItemdagenCase3(int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        int dag = referentieDag + 1;
        while (dagVanDeWeek(dag) == Calendar.SATURDAY || dagVanDeWeek(dag) == Calendar.SUNDAY) {
            dag++;
        }
        return dag;
    }

    // elke week op dezelfde weekdag
    public static int getItemdagenCase4(int itemDagen, int referentieDag) {
        return getItemdagenCaseAantalDagenSpeedy(7, itemDagen, referentieDag);
    }

    // elke maand op de zoveelste weekdag (bijv. de 2e dinsdag)
    public static int getItemdagenCase7(int itemDagen, int referentieDag) {
        return volgendeMaandelijks(7, itemDagen, referentieDag);
    }

    // elke maand op de laatste dag van de maand
    public static int getItemdagenCase8(int itemDagen, int referentieDag) {
        return volgendeMaandelijks(8, itemDagen, referentieDag);
    }

    // elke maand op dezelfde dag van de maand
    public static int getItemdagenCase9(int itemDagen, int referentieDag) {
        return volgendeMaandelijks(9, itemDagen, referentieDag);
    }

    // elk jaar op dezelfde datum (29 februari wordt 28 februari in een gewoon jaar)
    public static int getItemdagenCase13(int itemDagen, int referentieDag) {
        return volgendeJaarlijks(13, itemDagen, referentieDag);
    }

    // elk jaar in deze maand op de zoveelste weekdag
    public static int getItemdagenCase14(int itemDagen, int referentieDag) {
        return volgendeJaarlijks(14, itemDagen, referentieDag);
    }

    // elke maand op de laatste weekdag van deze soort (bijv. de laatste vrijdag)
    public static int getItemdagenCase15(int itemDagen, int referentieDag) {
        return volgendeMaandelijks(15, itemDagen, referentieDag);
    }

    // elke maand op de 1e
    public static int getItemdagenCase16(int itemDagen, int referentieDag) {
        return volgendeMaandelijks(16, itemDagen, referentieDag);
    }

    // elk jaar in deze maand op de laatste weekdag van deze soort
    public static int getItemdagenCase17(int itemDagen, int referentieDag) {
        return volgendeJaarlijks(17, itemDagen, referentieDag);
    }

    // 100 - 198: om de (herhaling - 98) dagen
    public static int getItemdagenCaseAantalDagen(int herhaling, int itemDagen, int referentieDag) {
        return getItemdagenCaseAantalDagenSpeedy(herhaling - 98, itemDagen, referentieDag);
    }

    // om de aantal dagen; aantal is al uit de herhalingscode berekend
    public static int getItemdagenCaseAantalDagenSpeedy(int aantal, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        if (aantal < 1) aantal = 1;
        // kleinste k >= 1 met itemDagen + k * aantal > referentieDag
        int k = (referentieDag - itemDagen) / aantal + 1;
        return itemDagen + k * aantal;
    }

    // 200 - 258: om de (herhaling - 198) weken
    public static int getItemdagenCaseAantalWeken(int herhaling, int itemDagen, int referentieDag) {
        return getItemdagenCaseAantalWekenSpeedy(herhaling - 198, itemDagen, referentieDag);
    }

    // om de aantal weken; aantal is al uit de herhalingscode berekend
    public static int getItemdagenCaseAantalWekenSpeedy(int aantal, int itemDagen, int referentieDag) {
        if (aantal < 1) aantal = 1;
        return getItemdagenCaseAantalDagenSpeedy(7 * aantal, itemDagen, referentieDag);
    }

    // 260 - 288: om de (herhaling - 258) maanden, steeds gerekend vanaf de oorspronkelijke datum
    // zodat de 31e na een korte maand weer de 31e wordt
    public static int getItemdagenCaseAantalMaanden(int herhaling, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        int aantal = herhaling - 258;
        if (aantal < 1) aantal = 1;
        Calendar anker = dagNaarCal(itemDagen);
        Calendar ref = dagNaarCal(referentieDag);
        int maandenVerschil = (ref.get(Calendar.YEAR) - anker.get(Calendar.YEAR)) * 12
                + ref.get(Calendar.MONTH) - anker.get(Calendar.MONTH);
        // alle stappen vóór k vallen in een eerdere maand dan de referentie
        int k = Math.max(1, maandenVerschil / aantal);
        while (true) {
            Calendar kandidaat = dagNaarCal(itemDagen);
            kandidaat.add(Calendar.MONTH, k * aantal);
            int dag = calNaarDag(kandidaat);
            if (dag > referentieDag) return dag;
            k++;
        }
    }

    // 290 - 298: om de (herhaling - 288) jaren
    public static int getItemdagenCaseAantalJaren(int herhaling, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        int aantal = herhaling - 288;
        if (aantal < 1) aantal = 1;
        Calendar anker = dagNaarCal(itemDagen);
        Calendar ref = dagNaarCal(referentieDag);
        int k = Math.max(1, (ref.get(Calendar.YEAR) - anker.get(Calendar.YEAR)) / aantal);
        while (true) {
            Calendar kandidaat = dagNaarCal(itemDagen);
            kandidaat.add(Calendar.YEAR, k * aantal);
            int dag = calNaarDag(kandidaat);
            if (dag > referentieDag) return dag;
            k++;
        }
    }

    // 300 - 427: op de gekozen dagen van de week; een gezet bit is een gekozen dag
    public static int getItemdagenCaseDagenVanDeWeek(int herhaling, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        int masker = (herhaling - 300) & 127;
        if (masker == 0) return referentieDag + 1;  // geen dag gekozen: niet eindeloos zoeken
        int dag = referentieDag + 1;
        while ((masker & BIT[dagVanDeWeek(dag)]) == 0) {
            dag++;
        }
        return dag;
    }

    // dagen bevat de Calendar.DAY_OF_WEEK-waarden die níet gekozen zijn (Scheduled zet daarin de
    // dagen waarvan het bit uit staat); die worden overgeslagen
    public static int getItemdagenCaseDagenVanDeWeekSpeedy(ArrayList<Integer> dagen, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        int dag = referentieDag + 1;
        for (int i = 0; i < 7; i++) {
            if (!dagen.contains(dagVanDeWeek(dag + i))) return dag + i;
        }
        return dag;     // alle dagen overgeslagen: gewoon de volgende dag
    }

    // dagnummer van de laatste dag van de maand waarin dag valt (kan dag zelf zijn)
    public static int laatsteDagDezeMaand(int dag) {
        Calendar cal = dagNaarCal(dag);
        return dag + cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
    }

    // De eigen datums (herhaling 20) vanaf vandaag, gesorteerd op dag en daarna op tijd.
    public static ArrayList<Dates> nietVerlopenPriloDates(Context context, int itemRecordnr) {
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        ArrayList<Dates> datums = new ArrayList<>();
        DataBase db = new DataBase(context);
        db.open();
        ArrayList<Dates> alleDatums = db.getPriloDates(itemRecordnr);
        db.close();
        for (int i = 0; i < alleDatums.size(); i++) {
            if (alleDatums.get(i).getDays() >= vandaag) {
                datums.add(alleDatums.get(i));
            }
        }
        Collections.sort(datums, new SorteerDatesOpTijd());
        return datums;
    }

    // WKST-deel van een RRULE volgens de eerste dag van de week van het toestel
    public static String getWeekStart() {
        String[] rRuleNamen = {"", "SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        return "WKST=" + rRuleNamen[Calendar.getInstance().getFirstDayOfWeek()];
    }

    // maandelijkse reeksen: 7 zoveelste weekdag, 8 laatste dag, 9 zelfde dag, 15 laatste weekdag,
    // 16 de eerste van de maand
    private static int volgendeMaandelijks(int soort, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        Calendar anker = dagNaarCal(itemDagen);
        Calendar ref = dagNaarCal(referentieDag);
        int weekdag = anker.get(Calendar.DAY_OF_WEEK);
        int dagInMaand = anker.get(Calendar.DAY_OF_MONTH);
        // begin bij de maand van de referentiedag; eerdere maanden liggen er allemaal vóór
        int jaar = ref.get(Calendar.YEAR);
        int maand = ref.get(Calendar.MONTH);
        for (int i = 0; i < 1200; i++) {
            int kandidaat = maandDag(soort, jaar, maand, weekdag, dagInMaand);
            if (kandidaat > referentieDag) return kandidaat;
            maand++;
            if (maand > 11) {
                maand = 0;
                jaar++;
            }
        }
        return referentieDag + 1;
    }

    // jaarlijkse reeksen in de maand van het item: 13 zelfde datum, 14 zoveelste weekdag,
    // 17 laatste weekdag
    private static int volgendeJaarlijks(int soort, int itemDagen, int referentieDag) {
        if (itemDagen > referentieDag) return itemDagen;
        Calendar anker = dagNaarCal(itemDagen);
        int weekdag = anker.get(Calendar.DAY_OF_WEEK);
        int dagInMaand = anker.get(Calendar.DAY_OF_MONTH);
        int maand = anker.get(Calendar.MONTH);
        int jaar = dagNaarCal(referentieDag).get(Calendar.YEAR);
        int maandSoort = 9;
        if (soort == 14) maandSoort = 7;
        if (soort == 17) maandSoort = 15;
        for (int i = 0; i < 100; i++) {
            int kandidaat = maandDag(maandSoort, jaar + i, maand, weekdag, dagInMaand);
            if (kandidaat > referentieDag) return kandidaat;
        }
        return referentieDag + 1;
    }

    // dagnummer van de dag die soort aanwijst in de gegeven maand, of -1 als die er niet is
    private static int maandDag(int soort, int jaar, int maand, int weekdag, int dagInMaand) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(jaar, maand, 1);
        int eerste = calNaarDag(cal);
        int lengte = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        switch (soort) {
            case 7:
                // de zoveelste weekdag: de 9e op een dinsdag is de 2e dinsdag
                int n = (dagInMaand - 1) / 7;
                int verschuiving = (weekdag - dagVanDeWeek(eerste) + 7) % 7 + 7 * n;
                if (verschuiving >= lengte) return -1;
                return eerste + verschuiving;
            case 8:
                return eerste + lengte - 1;
            case 15:
                int laatste = eerste + lengte - 1;
                return laatste - (dagVanDeWeek(laatste) - weekdag + 7) % 7;
            case 16:
                return eerste;
            default:
                // zelfde dag van de maand, begrensd op de lengte van de maand
                return eerste + Math.min(dagInMaand, lengte) - 1;
        }
    }

    private static Calendar dagNaarCal(int dag) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(2015, Calendar.JANUARY, 1);
        cal.add(Calendar.DAY_OF_MONTH, dag);
        return cal;
    }

    // cal is een UTC-kalender op middernacht, zoals dagNaarCal die maakt
    private static int calNaarDag(Calendar cal) {
        return (int) Math.floor((cal.getTimeInMillis() - DAG_NUL) / 86400000.0);
    }

    // Calendar.DAY_OF_WEEK van een dagnummer; dag 0 (1 januari 2015) was een donderdag
    private static int dagVanDeWeek(int dag) {
        return ((dag + 4) % 7 + 7) % 7 + 1;
    }

    //==============================================================================================
    // Herinneringen (AlarmManager naar AlarmPublisher)
    //==============================================================================================

    // Zet, wijzigt of verwijdert het alarm van één item. vandaag is het dagnummer van vandaag.
    public static void setReminder(Context context, Item item, int vandaag) {
        if (item == null || item.getRecordnr() <= 0) return;
        // een eventueel bestaand alarm gaat altijd eerst weg
        removeReminder(context, item.getRecordnr());
        // een alarmtijd kleiner dan 500 betekent: geen alarm
        if (!item.getToday() || item.getStrike() || item.getDeleted() || item.getTime() < 500) return;

        int minuten = item.getTime() / 1000;    // minuten sinds middernacht
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, 0);
        alarm.set(Calendar.MINUTE, 0);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        alarm.add(Calendar.DAY_OF_MONTH, item.getDays() - vandaag);
        alarm.set(Calendar.HOUR_OF_DAY, minuten / 60);
        alarm.set(Calendar.MINUTE, minuten % 60);
        long tijdstip = alarm.getTimeInMillis();
        // een tijdstip dat al voorbij is wordt niet meer gezet
        if (tijdstip <= System.currentTimeMillis()) return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Intent intent = new Intent(context, AlarmPublisher.class);
        intent.putExtra("recordnummer", item.getRecordnr());
        // het recordnummer als request code geeft per item één PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getRecordnr(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (MainActivity.saveBattery) {
            // batterijbesparing: het systeem mag het alarm wat verschuiven
            alarmManager.set(AlarmManager.RTC_WAKEUP, tijdstip, pendingIntent);
        } else {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tijdstip, pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, tijdstip, pendingIntent);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                alarmManager.set(AlarmManager.RTC_WAKEUP, tijdstip, pendingIntent);
            }
        }
    }

    public static void removeReminder(Context context, int recordnr) {
        Intent intent = new Intent(context, AlarmPublisher.class);
        // FLAG_NO_CREATE: alleen een bestaand alarm opzoeken
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, recordnr, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        }
    }

    // alle alarmen weg, vóór de database gewist wordt
    public static void removeAllReminders(Context context) {
        DataBase db = new DataBase(context);
        db.open();
        ArrayList<Item> vandaagItems = db.getItems2(0, true, true, true, false, false);
        ArrayList<Item> latereItems = db.getItems2(0, true, false, true, false, false);
        db.close();
        for (int i = 0; i < vandaagItems.size(); i++) {
            removeReminder(context, vandaagItems.get(i).getRecordnr());
        }
        for (int i = 0; i < latereItems.size(); i++) {
            removeReminder(context, latereItems.get(i).getRecordnr());
        }
    }

    // alle alarmen opnieuw zetten, na een herstart van het toestel of een restore
    public static void reproduceReminders(Context context) {
        DataBase db = new DataBase(context);
        db.open();
        ArrayList<Item> vandaagItems = db.getItems2(0, true, true, true, false, false);
        ArrayList<Item> latereItems = db.getItems2(0, true, false, true, false, false);
        db.close();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        for (int i = 0; i < vandaagItems.size(); i++) {
            setReminder(context, vandaagItems.get(i), vandaag);
        }
        for (int i = 0; i < latereItems.size(); i++) {
            setReminder(context, latereItems.get(i), vandaag);
        }
    }

    //==============================================================================================
    // Lijsten en database
    //==============================================================================================

    // kleur/thema van een lijst: bits 64..512 van de groepwaarde; 0 voor de hoofdlijsten
    public static int getLijstKleur(Context context, int groepRecordnr) {
        if (groepRecordnr <= 0) return 0;
        DataBase db = new DataBase(context);
        db.open();
        int waarde = db.getGroupValue(groepRecordnr);
        db.close();
        return (waarde & 960) / 64;
    }

    // rijnummer van naam in lijst parent, gesorteerd zoals de lijst getoond wordt
    public static int getPositie(Context context, int parent, String naam) {
        DataBase db = new DataBase(context);
        db.open();
        int sortering = (db.getGroupValue(parent) & 0x38000) / 32768;
        ArrayList<Item> lijst = db.getItems2(parent, false, false, false, false, false);
        db.close();
        switch (sortering) {
            case 1:
                Collections.sort(lijst, new SorteerItemOpNaam());
                break;
            case 2:
                if (SortList.kleurSorteerTabel == null) {
                    getKleurVolgorde(context);
                }
                Collections.sort(lijst, new SorteerItemOpKleur());
                break;
            case 3:
                Collections.sort(lijst, new SorteerVinkjesNaarBeneden());
                break;
            case 4:
                Collections.sort(lijst, new SorteerItemOpVervalDatum());
                break;
        }
        for (int i = 0; i < lijst.size(); i++) {
            if (lijst.get(i).getName().equals(naam)) {
                return i;
            }
        }
        return 0;
    }

    public static String getGroepNaam(Context context, int recordnr) {
        DataBase db = new DataBase(context);
        db.open();
        String naam = db.getName(recordnr);
        db.close();
        if (naam == null) naam = "";
        return naam;
    }

    // Slaat de lijstopties op in de groepwaarde. De bits voor map (1), beveiligd (2),
    // dichtgeklapt (32), kleur (0x3C0) en sortering (0x38000) blijven zoals ze zijn.
    public static void groepWaardeOpslaan(Context context, int recnr, boolean check, boolean ranking, boolean shopping,
                                          boolean totals, boolean valuta, boolean decimalen,
                                          boolean includeChecked, boolean includeUnchecked) {
        DataBase db = new DataBase(context);
        db.open();
        int waarde = db.getGroupValue(recnr);
        waarde = waarde & ~(4 | 8 | 16 | 1024 | 2048 | 4096 | 8192 | 16384);
        waarde = waarde | 1;
        if (check) waarde |= 4;
        if (ranking) waarde |= 8;
        if (shopping) waarde |= 16;
        if (totals) waarde |= 1024;
        if (valuta) waarde |= 2048;
        if (decimalen) waarde |= 4096;
        // 8192 en 16384 sluiten de afgevinkte of niet afgevinkte regels uit van de totalen
        if (!includeChecked) waarde |= 8192;
        if (!includeUnchecked) waarde |= 16384;
        db.updateGroup(recnr, waarde);
        db.close();
    }

    // Klapt een map in de boom van SelectGroup open: bit 32 gaat uit en de zichtbare
    // onderliggende mappen komen direct onder position in de lijst van de adapter.
    public static void groepUitklappen(Context context, int originalPos, int position) {
        if (originalPos < 0 || originalPos >= SelectGroup.originalGroupInfo.size()) return;
        Groep ouder = SelectGroup.originalGroupInfo.get(originalPos);
        int waarde = ouder.getGroepwaarde() & ~32;
        ouder.setGroepwaarde(waarde);
        DataBase db = new DataBase(context);
        db.open();
        db.updateGroup(ouder.getRecordnr(), waarde);
        db.close();

        int ouderLevel = ouder.getLevel();
        int invoegen = position + 1;
        // niveau van de laatste dichtgeklapte map; 1000 is geen
        int levelVanDeLaatsteDichtgeklapte = 1000;
        for (int i = originalPos + 1; i < SelectGroup.originalGroupInfo.size(); i++) {
            Groep g = SelectGroup.originalGroupInfo.get(i);
            if (g.getLevel() <= ouderLevel) break;
            if (g.getLevel() <= levelVanDeLaatsteDichtgeklapte) {
                if (invoegen > SelectGroup.groupInfo.size()) invoegen = SelectGroup.groupInfo.size();
                SelectGroup.groupInfo.add(invoegen, g);
                invoegen++;
                if ((g.getGroepwaarde() & 32) == 32) {
                    levelVanDeLaatsteDichtgeklapte = g.getLevel();
                } else {
                    levelVanDeLaatsteDichtgeklapte = 1000;
                }
            }
        }
    }

    // Haal de sorteervolgorde van de kleuren op: kleur -> rangnummer
    public static void getKleurVolgorde(Context context) {
        SharedPreferences voorkeuren = context.getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
        SortListColorOrder.readColors();
        HashMap<Integer, Integer> tabel = new HashMap<>();
        for (int i = 0; i < SortListColorOrder.tKleuren.size(); i++) {
            TekstKleur kleur = SortListColorOrder.tKleuren.get(i);
            tabel.put(kleur.getColor(), voorkeuren.getInt(kleur.getName(), kleur.getOrder()));
        }
        SortList.kleurSorteerTabel = tabel;
    }

    // Controle vóór het toevoegen van een regel in MainActivity.
    // 0 = goed, 1 = limiet van de gratis versie bereikt (de aanroeper toont de koopmelding),
    // 2 = de naam bestaat al (melding wordt hier getoond).
    public static int controleerNoteNaam(Context context, String naam) {
        // een lege invoer (ook alleen spaties) wordt genegeerd
        if (naam.equals("")) return 2;
        int parent = MainActivity.parent;
        String melding = null;
        if (StableArrayAdapter.mIdMap.containsKey(naam)) {
            if (MainActivity.today && parent == 0) melding = context.getString(R.string.jma_0075);
            else if (parent == 0) melding = context.getString(R.string.jma_0065);
            else if (parent == -2) melding = context.getString(R.string.jma_0045);
            else if (parent == -3) melding = context.getString(R.string.jma_0050);
            else if (parent > 0) melding = context.getString(R.string.jma_0070) + " " + getGroepNaam(context, parent).replace("\n", " ");
            else melding = context.getString(R.string.jma_0065);
        } else if (MainActivity.today && parent == 0) {
            // in Vandaag komt een nieuwe regel in de hoofdlijst: ook daar mag de naam niet bestaan
            DataBase db = new DataBase(context);
            db.open();
            ArrayList<String> alles = db.getItemsAI(0);
            db.close();
            if (alles.contains(naam)) melding = context.getString(R.string.jma_0065);
        }
        if (melding != null) {
            Toast.makeText(context, melding, Toast.LENGTH_LONG).show();
            return 2;
        }

        // Onder personen en locaties (parent < -1) wordt een nieuwe regel een map. Tot 10 personen
        // en locaties zijn vrij; daarboven tellen ze mee voor de limiet van de gratis versie.
        if (parent < -1) {
            DataBase db = new DataBase(context);
            db.open();
            ArrayList<String> mapNamen = db.getAllGroupNames();
            int perloc = db.getAantalPerloc();
            db.close();
            if (perloc > 10) perloc = 10;
            int maximum = MainActivity.extra ? 15 + MainActivity.goodwill : 10;
            if (mapNamen.size() - 1 - perloc >= maximum && perloc >= 10) {
                return 1;
            }
        }
        return 0;
    }

    // Leest een .list-bestand in als nieuwe map mapNaam in doelGroep en geeft het aantal
    // overgeslagen regels terug (regels die niet te lezen of te plaatsen zijn; 0: alles ingelezen).
    // Kopregels: [0] "DIELB", [1] "true" als de submappen zijn meegenomen, [2] versie (vanaf 3
    // Base64), [4] mapnaam, [6] aantal. Vanaf regel 10 één notitie per regel, velden gescheiden
    // door Constants.LST_DELIMITER: [0] recordnummer in de bron, [1] recordnummer van de ouder in
    // de bron, [2] naam (\u001F = regeleinde, bij een bijlage gevolgd door \u001E en het pad),
    // [3] kleur, [4] doorgehaald, [5] groepwaarde van een map, [6] map, [7] afbeelding,
    // [8] document.
    // nieuweMap: eerst de map mapNaam maken (anders komen de regels direct in doelGroep);
    // ookInVandaag: de nieuwe bovenste regel(s) ook in Vandaag; naarPerloc: doelGroep is een
    // persoon of locatie, de regels komen in groepItemsPerLoc met een koppeling; locaties: soort
    // koppeling; zonderVinkjes: doorhalingen niet overnemen.
    public static int importListFile(Context context, String mapNaam, ArrayList<String> regels, int onderRecord,
                                     int doelGroep, boolean nieuweMap, boolean ookInVandaag, int groepItemsPerLoc,
                                     boolean naarPerloc, boolean locaties, boolean zonderVinkjes) {
        // de aanroepers hebben de kopregels, de versie en de mappenlimiet al gecontroleerd
        boolean base64 = Integer.parseInt(regels.get(2).trim()) > 2;
        boolean metSubmappen = "true".equals(regels.get(1));

        // regels ontleden; zonder submappen wordt een mapregel een gewone notitie
        ArrayList<String[]> velden = new ArrayList<>();
        int overgeslagen = 0;
        for (int i = 10; i < regels.size(); i++) {
            String regel = regels.get(i);
            if (base64) {
                try {
                    regel = new String(Base64.decode(regel, Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    overgeslagen++;
                    continue;
                }
            }
            String[] deel = regel.split(Constants.LST_DELIMITER, -1);
            if (deel.length < 9) {
                overgeslagen++;
                continue;
            }
            try {
                Integer.parseInt(deel[0]);
                Integer.parseInt(deel[1]);
                Integer.parseInt(deel[3]);
                Integer.parseInt(deel[4]);
                Integer.parseInt(deel[6]);
                Integer.parseInt(deel[7]);
                Integer.parseInt(deel[8]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                overgeslagen++;
                continue;
            }
            if (!metSubmappen) deel[6] = "0";
            velden.add(deel);
        }

        DataBase db = new DataBase(context);
        db.open();

        int bovenGroep = naarPerloc ? groepItemsPerLoc : doelGroep;
        ArrayList<Integer> bovensteRegels = new ArrayList<>();
        int mapRecord = bovenGroep;
        if (nieuweMap) {
            mapRecord = (int) db.createEntry(mapNaam, 0, -10000, Color.BLACK, bovenGroep, ookInVandaag, true, 0, 0);
            bovensteRegels.add(mapRecord);
        }

        // oud recordnummer -> nieuw recordnummer, om de boom weer op te bouwen
        HashMap<Integer, Integer> nieuweNummers = new HashMap<>();
        HashMap<Integer, Integer> volgordePerOuder = new HashMap<>();
        for (int i = 0; i < velden.size(); i++) {
            String[] deel = velden.get(i);
            int oudNummer = Integer.parseInt(deel[0]);
            Integer nieuweOuder = nieuweNummers.get(Integer.parseInt(deel[1]));
            boolean bovenaan = (nieuweOuder == null);
            int ouder = bovenaan ? mapRecord : nieuweOuder;
            boolean isMap = "1".equals(deel[6]);
            boolean isAfbeelding = "1".equals(deel[7]);
            boolean isDocument = "1".equals(deel[8]);
            boolean inVandaag = ookInVandaag && bovenaan && !nieuweMap;

            String naam = deel[2].replace("\u001F", "\n");
            String pad = "";
            int scheiding = naam.indexOf(Constants.PATH_SEPARATOR);
            if (scheiding != -1) {
                pad = naam.substring(scheiding + 1);
                naam = naam.substring(0, scheiding);
            }
            // een bijlage zonder pad wordt een gewone notitie
            if ("".equals(pad)) {
                isAfbeelding = false;
                isDocument = false;
            }

            Integer volgorde = volgordePerOuder.get(ouder);
            if (volgorde == null) volgorde = 0;
            volgordePerOuder.put(ouder, volgorde + 1);

            int nieuwNummer = (int) db.createEntry(naam, volgorde, volgorde - 10000, Integer.parseInt(deel[3]), ouder, inVandaag, isMap, 0, 0);
            if (nieuwNummer < 0) {
                overgeslagen++;
                continue;
            }
            nieuweNummers.put(oudNummer, nieuwNummer);
            if (isMap) {
                int waarde = 1;
                try {
                    waarde = Integer.parseInt(deel[5]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (waarde < 1) waarde = 1;
                db.updateGroup(nieuwNummer, waarde | 1);
            } else if (isAfbeelding || isDocument) {
                db.updateGroup(nieuwNummer, isAfbeelding ? -1 : -2);
                db.updateName(nieuwNummer, naam, isAfbeelding, isDocument, pad);
            }
            if (!zonderVinkjes && "1".equals(deel[4])) {
                db.updateStrike(nieuwNummer, true);
            }
            if (bovenaan && !nieuweMap) bovensteRegels.add(nieuwNummer);
        }

        // de nieuwe bovenste regel(s) onder onderRecord plaatsen (0: bovenaan)
        if (naarPerloc) {
            for (int i = 0; i < bovensteRegels.size(); i++) {
                db.createEntryPrilo(bovensteRegels.get(i), doelGroep, locaties, onderRecord + 1 + i);
            }
        } else {
            ArrayList<Integer> volgorde = db.getRecordnummers(doelGroep, false);
            volgorde.removeAll(bovensteRegels);
            int positie = 0;
            if (onderRecord > 0 && volgorde.contains(onderRecord)) {
                positie = volgorde.indexOf(onderRecord) + 1;
            }
            volgorde.addAll(positie, bovensteRegels);
            for (int i = 0; i < volgorde.size(); i++) {
                db.updateVolgorde(volgorde.get(i), i);
            }
        }
        db.close();
        return overgeslagen;
    }

    // Zet de voorkeuren van een backup terug en verdeelt de regels over
    // BackupRestore.importItems1..4. De versieregel is al verwijderd. Een fout in een regel geeft
    // een exception vóór er iets is opgeslagen.
    public static void restoreVoorkeuren(Context context, int versie, ArrayList<String> regels) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE).edit();
        String scheidingsteken = regels.get(0);
        int r = 1;
        if (versie == 1) {
            r = 2;  // regel 1 is het pad van het oude toestel
        } else {
            editor.putInt("thema", Integer.parseInt(regels.get(r++)));
            editor.putBoolean("groepalfabetisch", leesBoolean(regels.get(r++)));
            String[] kleuren = {"blauw", "rood", "oranje", "groen", "bruin", "donkerblauw", "lichtgroen",
                    "magenta", "cyaan", "geel", "normaal", "grijs"};
            for (int i = 0; i < kleuren.length; i++) {
                editor.putInt(kleuren[i], Integer.parseInt(regels.get(r++)));
            }
            if (versie > 2) editor.putInt("groepitemsperloc", Integer.parseInt(regels.get(r++)));
            // "extra" wordt niet uit een bestand overgenomen: die vlag hoort bij dit toestel
            if (versie > 4) leesBoolean(regels.get(r++));
            if (versie > 5) editor.putInt("swipeleftoptie", Integer.parseInt(regels.get(r++)));
            if (versie > 6) editor.putBoolean("autolink", leesBoolean(regels.get(r++)));
            if (versie > 7) {
                editor.putInt("cBoxSetting", Integer.parseInt(regels.get(r++)));
                editor.putInt("startInSetting", Integer.parseInt(regels.get(r++)));
            }
            if (versie > 8) editor.putBoolean("includeCrossed", leesBoolean(regels.get(r++)));
            if (versie > 10) editor.putBoolean("rowminheight", leesBoolean(regels.get(r++)));
            if (versie > 11) {
                editor.putBoolean("vinkjesIncludeFolders", leesBoolean(regels.get(r++)));
                editor.putBoolean("themaIncludeFolders", leesBoolean(regels.get(r++)));
            }
            if (versie > 12) editor.putBoolean("autoRemovePictures", leesBoolean(regels.get(r++)));
            if (versie > 14) editor.putInt("TextSizeCorrectie", Integer.parseInt(regels.get(r++)));
            if (versie > 15) {
                editor.putBoolean("rodePlusKnopMeldingOK", leesBoolean(regels.get(r++)));
                editor.putBoolean("resetMapTekstKleur", leesBoolean(regels.get(r++)));
                editor.putBoolean("moveVinkjesToBottom", leesBoolean(regels.get(r++)));
                editor.putInt("ScrollSpeed", Integer.parseInt(regels.get(r++)));
            }
            if (versie > 17) editor.putBoolean("doNotShowZeros", leesBoolean(regels.get(r++)));
            if (versie > 18) {
                editor.putBoolean("resetWaarden", leesBoolean(regels.get(r++)));
                editor.putBoolean("tekstueleCheckboxen", leesBoolean(regels.get(r++)));
            }
            if (versie > 19) editor.putBoolean("autoBackup", leesBoolean(regels.get(r++)));
            if (versie > 21) {
                editor.putBoolean("verwijderMeldingen", leesBoolean(regels.get(r++)));
                editor.putBoolean("repeatTodayMeldingOK", leesBoolean(regels.get(r++)));
            }
            if (versie > 22) {
                editor.putInt("RecurrentOption", Integer.parseInt(regels.get(r++)));
                editor.putInt("OnceOption", Integer.parseInt(regels.get(r++)));
            }
            if (versie > 23) {
                leesBoolean(regels.get(r++));   // bevat beveiligde mappen: geen voorkeur
                editor.putBoolean("verborgenMappenMeldingOK", leesBoolean(regels.get(r++)));
            }
            if (versie > 25) {
                editor.putBoolean("checklistTekstDoorhalen", leesBoolean(regels.get(r++)));
                editor.putBoolean("transparanteWidget", leesBoolean(regels.get(r++)));
                editor.putBoolean("standaardArchiefBewaardagen", leesBoolean(regels.get(r++)));
                editor.putInt("archiefCustomBewaardagen", Integer.parseInt(regels.get(r++)));
            }
            if (versie > 27) editor.putBoolean("oneHandSetting", leesBoolean(regels.get(r++)));
            if (versie > 28) {
                editor.putBoolean("ShowContactInfoPersons", leesBoolean(regels.get(r++)));
                editor.putBoolean("ShowContactInfoLocations", leesBoolean(regels.get(r++)));
                editor.putBoolean("DatumTijdToevoegen", leesBoolean(regels.get(r++)));
            }
            if (versie > 29) editor.putInt("widgetKleur", Integer.parseInt(regels.get(r++)));
            if (versie > 30) {
                String[] themas = {"Black", "Yellow", "White", "Blue", "Pink", "Darkblue", "Sand", "Grey", "Purple"};
                for (int i = 0; i < themas.length; i++) {
                    editor.putInt("fabColorCode" + themas[i], Integer.parseInt(regels.get(r++)));
                }
                for (int i = 0; i < themas.length; i++) {
                    editor.putInt("folderCode" + themas[i], Integer.parseInt(regels.get(r++)));
                }
            }
            r++;    // kopregel met de kolomnamen
        }

        // de tabellen: taken tot de eerste markering, daarna prilo, numbers en contactinfo, elk na
        // een markering en een kopregel
        ArrayList<String> items1 = new ArrayList<>();
        ArrayList<String> items2 = new ArrayList<>();
        ArrayList<String> items3 = new ArrayList<>();
        ArrayList<String> items4 = new ArrayList<>();
        ArrayList<String> doel = items1;
        for (; r < regels.size(); r++) {
            String regel = regels.get(r);
            if ("Prilo-tabel-Prilo".equals(regel) || "Numbers-tabel-Numbers".equals(regel)
                    || "CntctInfo-tabel-CntctInfo".equals(regel)) {
                if ("Prilo-tabel-Prilo".equals(regel)) doel = items2;
                else if ("Numbers-tabel-Numbers".equals(regel)) doel = items3;
                else doel = items4;
                r++;    // de kopregel na de markering overslaan
                continue;
            }
            if (!"".equals(regel)) doel.add(regel);
        }

        editor.commit();
        BackupRestore.scheidingsteken = scheidingsteken;
        BackupRestore.importItems1 = items1;
        BackupRestore.importItems2 = items2;
        BackupRestore.importItems3 = items3;
        BackupRestore.importItems4 = items4;
    }

    // alleen "true" en "false" zijn geldig; iets anders betekent een beschadigd bestand
    private static boolean leesBoolean(String regel) {
        if ("true".equals(regel)) return true;
        if ("false".equals(regel)) return false;
        throw new IllegalArgumentException("Geen boolean: " + regel);
    }

    public static ArrayList<DirEntry> getExternalAttachments(Context context) {
        DataBase db = new DataBase(context);
        db.open();
        ArrayList<DirEntry> bijlagen = db.getExternalAtt();
        db.close();
        return bijlagen;
    }

    // Bestanden in de mappen van de app waar geen enkele notitie (ook geen gewiste) naar verwijst.
    // storeLoc 1 = toestel, 2 = SD-kaart.
    public static List<DirEntry> getUnusedPhotos(Context context, SharedPreferences voorkeuren) {
        ArrayList<DirEntry> ongebruikt = new ArrayList<>();
        ArrayList<File> basisMappen = new ArrayList<>();
        ArrayList<Integer> opslagPlaatsen = new ArrayList<>();
        basisMappen.add(Constants.EXTERNAL_STORAGE_DIRECTORY);
        opslagPlaatsen.add(1);
        String sdCardPath = voorkeuren.getString("sdCardPath", "");
        if (voorkeuren.getBoolean("sdKaartAaanwezig", false) && sdCardPath != null && !"".equals(sdCardPath)) {
            basisMappen.add(new File(sdCardPath));
            opslagPlaatsen.add(2);
        }
        String[] mappen = {Constants.OBVAVIK_IMAGE_FOLDER, Constants.OBVAVIK_VOICE_FOLDER,
                Constants.OBVAVIK_VIDEO_FOLDER, Constants.ATTACHMENTS_FOLDER};

        DataBase db = new DataBase(context);
        db.open();
        for (int b = 0; b < basisMappen.size(); b++) {
            for (int m = 0; m < mappen.length; m++) {
                File[] bestanden = new File(basisMappen.get(b), mappen[m]).listFiles();
                if (bestanden == null) continue;
                for (int i = 0; i < bestanden.length; i++) {
                    File bestand = bestanden[i];
                    // mappen en verborgen bestanden zoals .nomedia blijven buiten beschouwing
                    if (bestand.isDirectory() || bestand.getName().startsWith(".")) continue;
                    if (db.bijlageMagWeg(bestand.getAbsolutePath(), 0)) {
                        DirEntry entry = new DirEntry();
                        entry.setName(bestand.getName());
                        entry.setPath(bestand.getAbsolutePath());
                        entry.setSize(bestand.length());
                        entry.setStoreLoc(opslagPlaatsen.get(b));
                        ongebruikt.add(entry);
                    }
                }
            }
        }
        db.close();
        return ongebruikt;
    }

    //==============================================================================================
    // Navigatie en scherm
    //==============================================================================================

    // Start een activity met een schuifanimatie. terug = true gaat naar een hoofdscherm van de
    // navigatiebalk (MainActivity met CLEAR_TOP) en schuift de andere kant op.
    public static void animateToNewActivity(Activity activity, Intent intent, boolean terug) {
        activity.startActivity(intent);
        if (terug) {
            activity.overridePendingTransition(R.anim.pic_in_to_right, R.anim.pic_out_to_right);
        } else {
            activity.overridePendingTransition(R.anim.pic_in_to_left, R.anim.pic_out_to_left);
        }
    }

    // Opent submap recordnr in MainActivity; het omgekeerde van goBack in MainActivity.
    public static void jumpToSubFolder(Context context, int positieInLijst, int recordnr, boolean searchPerloc) {
        if (MainActivity.niveau <= -1 || MainActivity.niveau >= MainActivity.positie.size()
                || MainActivity.niveau >= MainActivity.bovenste.size()) {
            MainActivity.clearPositie();
        }
        // bovenste rij om naar terug te keren; in een gefilterde lijst past de zichtbare rij niet
        int bovenste = positieInLijst - 2;
        if (!searchPerloc && MainActivity.listView != null && context instanceof MainActivity) {
            bovenste = MainActivity.listView.getFirstVisiblePosition();
        }
        if (bovenste < 0) bovenste = 0;
        MainActivity.positie.set(MainActivity.niveau, positieInLijst);
        MainActivity.bovenste.set(MainActivity.niveau, bovenste);
        MainActivity.niveau++;
        MainActivity.positie.add(MainActivity.niveau, 0);
        MainActivity.bovenste.add(MainActivity.niveau, 0);

        // vanuit een persoon of locatie: terug moet weer naar die persoon of locatie
        if (MainActivity.parentIsPerloc) {
            MainActivity.perlocComingFrom = MainActivity.parent;
            MainActivity.perlocGroupGoingTo = recordnr;
        }

        MainActivity.forward = true;
        MainActivity.doSave = true;
        MainActivity.saveInBackground = true;
        MainActivity.lijstKleur = getLijstKleur(context, recordnr);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("sleutel1", recordnr);
        intent.putExtra("sleutel2", MainActivity.today);
        intent.putExtra("sleutel3", MainActivity.locaties);
        intent.putExtra("sleutel4", MainActivity.perloc);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.metIntentGestart = true;
        context.startActivity(intent);
        if (context instanceof Activity) ((Activity) context).finish();
    }

    // Opent submap recordnr in het archief
    public static void jumpToSubFolderArchive(Context context, int recordnr) {
        Archief.vanuitAdapterGestart = true;
        Intent intent = new Intent(context, Archief.class);
        intent.putExtra("sleutel1", recordnr);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) ((Activity) context).finish();
    }

    // Vraagt om een vingerafdruk; FingerPrintHandler stuurt bij succes door volgens aanroepCode.
    public static void fingerPrintRequired(Context context, int position, int recordnr, int aanroepCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                new FingerPrintHandler(context, position, recordnr, aanroepCode).startAuth(fingerprintManager, null);
                return;
            }
        }
        Toast.makeText(context, context.getString(R.string.algemeen_0225), Toast.LENGTH_LONG).show();
    }

    // Opent de agenda op vandaag
    public static void showCalendar(Activity activity) {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
        if (isAvailable(activity, intent)) {
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(activity, activity.getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
    }

    // Maakt een lijst die in een ScrollView staat precies zo hoog als zijn regels.
    // minimaleRijHoogte in dp geldt per regel; metScheidingslijnen telt ook de lijnen mee.
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView, int minimaleRijHoogte, boolean metScheidingslijnen) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int minimum = (int) (minimaleRijHoogte * context.getResources().getDisplayMetrics().density);
        int breedte = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int hoogte = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View rij = adapter.getView(i, null, listView);
            if (rij.getLayoutParams() == null) {
                rij.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            rij.measure(breedte, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            hoogte += Math.max(rij.getMeasuredHeight(), minimum);
        }
        if (metScheidingslijnen && adapter.getCount() > 1) {
            hoogte += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) return;
        params.height = hoogte;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // Toont het ImageView nu de afbeelding drawableRes?
    public static boolean checkImageResource(Context context, ImageView imageView, int drawableRes) {
        Drawable huidig = imageView.getDrawable();
        Drawable gezocht = ContextCompat.getDrawable(context, drawableRes);
        if (huidig == null || gezocht == null) return false;
        Drawable.ConstantState status = huidig.getConstantState();
        return status != null && status.equals(gezocht.getConstantState());
    }

    // Opmaak van de totalen van een rekenlijst. Met decimalen altijd het aantal decimalen van de
    // valuta van het toestel, zonder decimalen alleen als het bedrag ze heeft.
    public static NumberFormat getFormat(boolean valuta, boolean decimalen) {
        int aantalDecimalen = NumberFormat.getCurrencyInstance().getMaximumFractionDigits();
        NumberFormat format;
        if (valuta) {
            format = NumberFormat.getCurrencyInstance();
        } else {
            format = NumberFormat.getNumberInstance();
        }
        if (decimalen) {
            format.setMinimumFractionDigits(aantalDecimalen);
        } else {
            format.setMinimumFractionDigits(0);
        }
        format.setMaximumFractionDigits(aantalDecimalen);
        return format;
    }

    // Datum van een contactgebeurtenis ("yyyy-MM-dd", of "--MM-dd" zonder jaar) in de notatie van
    // het toestel.
    public static String getLocalDataDescription(Context context, String datum) {
        if (datum == null) return "";
        try {
            if (datum.startsWith("--")) {
                Date date = new SimpleDateFormat("--MM-dd", Locale.US).parse(datum);
                return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
            }
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(datum);
            return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
            return datum;
        }
    }

    //==============================================================================================
    // Bestanden en media
    //==============================================================================================

    public static File getImagePath(SharedPreferences voorkeuren) {
        return getOpslagMap(voorkeuren, Constants.OBVAVIK_IMAGE_FOLDER);
    }

    public static File getVoicePath(SharedPreferences voorkeuren) {
        return getOpslagMap(voorkeuren, Constants.OBVAVIK_VOICE_FOLDER);
    }

    public static File getVideoPath(SharedPreferences voorkeuren) {
        return getOpslagMap(voorkeuren, Constants.OBVAVIK_VIDEO_FOLDER);
    }

    public static File getAttachmentPath(SharedPreferences voorkeuren) {
        return getOpslagMap(voorkeuren, Constants.ATTACHMENTS_FOLDER);
    }

    // De map op de SD-kaart als die aanwezig is en gebruikt wordt, anders op het toestel. De map
    // wordt aangemaakt als hij nog niet bestaat.
    private static File getOpslagMap(SharedPreferences voorkeuren, String map) {
        File basis = Constants.EXTERNAL_STORAGE_DIRECTORY;
        if (voorkeuren.getBoolean("sdKaartAaanwezig", false) && voorkeuren.getBoolean("sdKaartGebruiken", false)) {
            String sdCardPath = voorkeuren.getString("sdCardPath", "");
            if (sdCardPath != null && !"".equals(sdCardPath)) {
                basis = new File(sdCardPath);
            }
        }
        File pad = new File(basis, map);
        if (!pad.exists()) {
            pad.mkdirs();
        }
        return pad;
    }

    // Wortel van de SD-kaart: het deel vóór /Android/ van de app-map op de kaart
    public static String getRootOfInnerSdCardFolder(File sdDir) {
        String pad = sdDir.getAbsolutePath();
        int index = pad.indexOf("/Android/");
        if (index > 0) {
            return pad.substring(0, index);
        }
        return pad;
    }

    public static String getFileName(Context context, Uri uri, boolean metExtensie) {
        String naam = "";
        if (uri == null) return naam;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.getString(index) != null) {
                        naam = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if ("".equals(naam) && uri.getLastPathSegment() != null) {
            naam = new File(uri.getLastPathSegment()).getName();
        }
        if (!metExtensie) {
            int punt = naam.lastIndexOf('.');
            if (punt > 0) {
                naam = naam.substring(0, punt);
            }
        }
        return naam;
    }

    // Pictogram bij de soort document
    public static int getFileTypeIcon(String pad) {
        String extensie = getExtensie(pad);
        switch (extensie) {
            case "pdf":
                return R.drawable.file_pdf;
            case "doc":
            case "docx":
            case "odt":
            case "rtf":
            case "txt":
            case "htm":
            case "html":
                return R.drawable.file_doc;
            case "xls":
            case "xlsx":
            case "ods":
            case "csv":
                return R.drawable.file_xls;
            case "ppt":
            case "pptx":
            case "odp":
                return R.drawable.file_ppt;
            case "zip":
            case "rar":
            case "7z":
            case "gz":
                return R.drawable.file_zip;
            default:
                return R.drawable.file_general;
        }
    }

    // extensie in kleine letters, zonder punt; "" als er geen is
    private static String getExtensie(String pad) {
        if (pad == null) return "";
        String naam = new File(pad).getName();
        int punt = naam.lastIndexOf('.');
        if (punt == -1) return "";
        return naam.substring(punt + 1).toLowerCase(Locale.ENGLISH);
    }

    // Alleen de afmetingen worden gelezen; -1 betekent dat het geen afbeelding is.
    public static boolean isImage(File file) {
        if (file == null || !file.exists()) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth != -1 && options.outHeight != -1;
    }

    public static boolean isVideoFile(String pad) {
        switch (getExtensie(pad)) {
            case "mp4":
            case "3gp":
            case "3gpp":
            case "mkv":
            case "webm":
            case "avi":
            case "mov":
            case "m4v":
            case "mpg":
            case "mpeg":
            case "wmv":
            case "ts":
                return true;
            case "":
                return false;
            default:
                String type = getMimeType(pad);
                return type != null && type.startsWith("video/");
        }
    }

    public static boolean isAudioFile(String pad) {
        switch (getExtensie(pad)) {
            case "aac":     // spraakopnames
            case "mp3":
            case "m4a":
            case "wav":
            case "ogg":
            case "oga":
            case "opus":
            case "flac":
            case "amr":
            case "mid":
            case "midi":
            case "wma":
                return true;
            case "":
                return false;
            default:
                String type = getMimeType(pad);
                return type != null && type.startsWith("audio/");
        }
    }

    private static String getMimeType(String pad) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensie(pad));
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(new File(pad).getName());
        }
        return type;
    }

    // Opent een bijlage in een andere app
    public static void openBijlage(Context context, File file, String pad) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            uri = bestandUri(context, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
            return;
        }
        String type = getMimeType(pad);
        if (type == null) type = "*/*";
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isAvailable(context, intent)) {
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(context, context.getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
    }

    // Toont de afbeelding in PictureViewer; vegen gaat langs de andere afbeeldingen van de lijst.
    public static void startViewer(Context context, ArrayList<Item> items, File file) {
        ArrayList<String> afbeeldingen = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String pad = items.get(i).getPath();
            if (items.get(i).getPicture() && pad != null && !"".equals(pad)
                    && !afbeeldingen.contains(pad) && new File(pad).exists()) {
                afbeeldingen.add(pad);
            }
        }
        int index = afbeeldingen.indexOf(file.getPath());
        if (index == -1) {
            afbeeldingen.add(file.getPath());
            index = afbeeldingen.size() - 1;
        }
        PictureViewer.pictures = afbeeldingen;
        Intent intent = new Intent(context, PictureViewer.class);
        intent.putExtra("positionDefaultPicture", index);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Toont de speler met alle audiobestanden van de lijst; de getikte regel speelt eerst.
    public static void showPlayerDialog(Activity activity, ArrayList<Item> items, int position, boolean widget, boolean isVoiceRecorder) {
        ArrayList<String> paden = new ArrayList<>();
        ArrayList<String> namen = new ArrayList<>();
        int pointer = 0;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.getAudio() && item.getPath() != null && !"".equals(item.getPath())) {
                if (i == position) pointer = paden.size();
                paden.add(item.getPath());
                namen.add(item.getName() == null ? new File(item.getPath()).getName() : item.getName());
            }
        }
        if (paden.size() == 0) {
            if (widget) activity.finish();
            return;
        }
        boolean voice = isVoiceRecorder || paden.get(pointer).contains(Constants.OBVAVIK_VOICE_FOLDER);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("names", namen);
        bundle.putStringArrayList("paths", paden);
        bundle.putInt("pointer", pointer);
        bundle.putBoolean("voice", voice);
        bundle.putBoolean("widget", widget);
        bundle.putBoolean("isVoiceRecorder", isVoiceRecorder);
        PlayerDialog playerDialog = new PlayerDialog();
        playerDialog.setArguments(bundle);
        playerDialog.show(activity.getFragmentManager(), "PlayerDialog");
    }

    // Hoes, lengte (ms), titel en artiest van een audiobestand
    public static AudioFile getAudioFile(Context context, String pad, boolean voice) {
        Bitmap cover = null;
        int lengte = 0;
        String titel = "";
        String artiest = "";
        boolean coverIncluded = false;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(pad);
            titel = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artiest = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String duur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duur != null) lengte = Integer.parseInt(duur);
            byte[] rawArt = mmr.getEmbeddedPicture();
            if (rawArt != null) {
                cover = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                coverIncluded = (cover != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cover == null) {
            cover = BitmapFactory.decodeResource(context.getResources(), voice ? R.drawable.player_voice : R.drawable.player_muzieknoot);
        }
        if (titel == null) titel = "";
        if (artiest == null) artiest = "";
        return new AudioFile(cover, lengte, titel, artiest, coverIncluded);
    }

    // Melding op de voorgrond van PlayingService met vorige, afspelen/pauze, volgende en stop
    public static Notification getNotificationForPlayer(Context context, String titel, String artiest, Bitmap cover, boolean gepauzeerd) {
        // de intents hebben geen extras: PlayingService kijkt dan alleen naar de actie
        Intent vorige = new Intent(context, PlayingService.class).setAction(Constants.PREV_ACTION);
        Intent afspelen = new Intent(context, PlayingService.class).setAction(Constants.PLAY_ACTION);
        Intent volgende = new Intent(context, PlayingService.class).setAction(Constants.NEXT_ACTION);
        Intent stoppen = new Intent(context, PlayingService.class).setAction(Constants.STOPFOREGROUND_ACTION);
        PendingIntent piVorige = PendingIntent.getService(context, 1, vorige, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent piAfspelen = PendingIntent.getService(context, 2, afspelen, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent piVolgende = PendingIntent.getService(context, 3, volgende, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent piStoppen = PendingIntent.getService(context, 4, stoppen, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent openen = new Intent(context, StartActivity.class).setAction(Constants.MAIN_ACTION);
        openen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent piOpenen = PendingIntent.getActivity(context, 0, openen, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "FAL_03")
                .setSmallIcon(R.drawable.obvavik_notification_small_white)
                .setContentTitle(titel)
                .setContentText(artiest)
                .setLargeIcon(cover)
                .setContentIntent(piOpenen)
                .setOngoing(!gepauzeerd)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .addAction(R.drawable.previous_icon, "", piVorige)
                .addAction(gepauzeerd ? R.drawable.player_play : R.drawable.player_pause, "", piAfspelen)
                .addAction(R.drawable.next_icon, "", piVolgende)
                .addAction(R.drawable.ic_menu_stop_white, "", piStoppen);
        return builder.build();
    }

    // Kleine vierkante miniatuur van een foto voor de lijst en de widget; null als het niet lukt
    public static Bitmap loadBitmap(Context context, String pad) {
        if (pad == null) return null;
        int grootte = miniatuurGrootte(context);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pad, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inSampleSize = calculateInSampleSize(options, grootte, grootte);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(pad, options);
            if (bitmap == null) return null;
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, grootte, grootte);
            // opnamen in "ObvaVik Images" staan al rechtop
            if (!pad.contains(Constants.OBVAVIK_IMAGE_FOLDER)) {
                bitmap = rotate(bitmap, pad);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    // Miniatuur van een video met het afspeelpictogram erop; null als het niet lukt
    public static Bitmap loadBitmapVideo(Context context, String pad) {
        if (pad == null) return null;
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pad, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) return null;
        int grootte = miniatuurGrootte(context);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, grootte, grootte);
        Bitmap icoon = BitmapFactory.decodeResource(context.getResources(), R.drawable.next_icon);
        if (icoon == null) return bitmap;
        Bitmap resultaat = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultaat);
        int rand = grootte / 4;
        canvas.drawBitmap(icoon, null, new Rect(rand, rand, grootte - rand, grootte - rand), null);
        return resultaat;
    }

    // Hoes van een audiobestand, of het standaardplaatje voor spraak of muziek
    public static Bitmap loadBitmapAudio(Context context, String pad) {
        if (pad == null) return null;
        Bitmap hoes = null;
        if (new File(pad).exists()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(pad);
                byte[] rawArt = mmr.getEmbeddedPicture();
                if (rawArt != null) {
                    hoes = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (hoes == null) {
            if (pad.contains(".aac") && pad.contains(Constants.OBVAVIK_VOICE_FOLDER)) {
                hoes = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_voice);
            } else {
                hoes = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_music);
            }
        }
        if (hoes == null) return null;
        int grootte = miniatuurGrootte(context);
        return ThumbnailUtils.extractThumbnail(hoes, grootte, grootte);
    }

    // 48 dp, de breedte van de afbeelding in een lijstregel
    private static int miniatuurGrootte(Context context) {
        return (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    // Grootste macht van 2 waarbij het beeld nog minstens de gevraagde afmetingen heeft
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // Draait de bitmap volgens de EXIF-oriëntatie van het bestand
    public static Bitmap rotate(Bitmap bitmap, String pad) {
        if (bitmap == null) return null;
        int graden = exifGraden(pad);
        if (graden == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(graden);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int exifGraden(String pad) {
        try {
            ExifInterface exif = new ExifInterface(pad);
            int orientatie = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientatie) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Zonder camera een melding; anders vraagt het zo nodig de schrijfrechten voor de foto
    // (ChangeItem, EditContactData). true: de foto kan nu worden gemaakt.
    public static boolean cameraKlaar(Activity activity, int requestCode) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(activity, activity.getString(R.string.jma_0250), Toast.LENGTH_LONG).show();
            return false;
        }
        return toestemming(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    // true als het recht er al is; anders wordt het gevraagd (antwoord in onRequestPermissionsResult).
    public static boolean toestemming(Activity activity, String recht, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, recht) == PackageManager.PERMISSION_GRANTED) return true;
        ActivityCompat.requestPermissions(activity, new String[]{recht}, requestCode);
        return false;
    }

    // Start de camera voor een nieuwe foto FAL-jjjjMMdd_uummss.jpg in de map voor afbeeldingen en
    // geeft het pad terug; null als geen camera-app antwoordt.
    public static String fotoMaken(Activity activity, SharedPreferences voorkeuren, int requestCode) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File foto = new File(getImagePath(voorkeuren), "FAL-" + timeStamp + ".jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, bestandUri(activity, foto));
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) return null;
        activity.startActivityForResult(takePictureIntent, requestCode);
        return foto.getPath();
    }

    // De uri waarmee een andere app het bestand leest of schrijft (vanaf Android 7 via de FileProvider).
    public static Uri bestandUri(Context context, File bestand) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", bestand);
        return Uri.fromFile(bestand);
    }

    // Script om foto te verwerken: de camera-app heeft de foto in "ObvaVik Images" gezet. De
    // schrijfrechten op imageUri vervallen, en een gedraaide opname wordt rechtop opgeslagen,
    // want foto's in die map worden bij het tonen niet meer gedraaid.
    public static void verwerkFoto(Activity activity, long takenTime, File imagePath, Uri imageUri) {
        if (imageUri != null && "content".equals(imageUri.getScheme())) {
            try {
                activity.revokeUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imagePath == null || !imagePath.exists()) return;
        // een bestand van vóór de opname is niet door de camera geschreven
        if (imagePath.lastModified() + 2000 < takenTime) return;
        int graden = exifGraden(imagePath.getAbsolutePath());
        if (graden == 0) return;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
            if (bitmap == null) return;
            Bitmap rechtop = rotate(bitmap, imagePath.getAbsolutePath());
            FileOutputStream out = new FileOutputStream(imagePath);
            try {
                rechtop.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // te groot om te draaien: de foto blijft zoals de camera hem schreef
            e.printStackTrace();
        }
    }

    // Verwijder ook uit de gallerij; het bestand zelf is al weg.
    public static void removePictureFromGallary(Context context, String pad) {
        if (pad == null) return;
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{pad});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Is er een app die deze intent kan afhandelen?
    public static boolean isAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
