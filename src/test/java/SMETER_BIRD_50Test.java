import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.event.MouseEvent;
import processing.serial.Serial;

/** The meter's features, run through the sketch as it runs, with a virtual port pair from socat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMETER_BIRD_50Test {
  static final String BOARD = "/dev/ttyUSB8", PORT = "/dev/ttyUSB9";
  static Process socat;
  static Path sketchPath;
  static SMETER_BIRD_50 s;
  static FileOutputStream toMeter;
  static FileInputStream fromMeter;

  @BeforeClass
  public static void start() throws Exception {
    socat = new ProcessBuilder("socat", "pty,link=" + BOARD + ",raw,echo=0,ignoreeof",
        "pty,link=" + PORT + ",raw,echo=0,ignoreeof").inheritIO().start();
    for (int i = 0; i < 100 && !(Files.exists(Path.of(BOARD)) && Files.exists(Path.of(PORT))); i++) Thread.sleep(50);
    toMeter = new FileOutputStream(BOARD);
    fromMeter = new FileInputStream(BOARD);
    sketchPath = Files.createTempDirectory("smeter");
    Files.writeString(sketchPath.resolve("usb.ini"), PORT + "\n");
    s = new SMETER_BIRD_50();
    PApplet.runSketch(new String[] { "--sketch-path=" + sketchPath, "SMETER_BIRD_50" }, s);
    for (int i = 0; i < 200 && s.frameCount < 3; i++) Thread.sleep(50);
  }

  @AfterClass
  public static void stop() throws Exception {
    if (s.serial_port != null) press(s.btn_serial_disconnect);
    toMeter.close();
    fromMeter.close();
    socat.destroy();
    socat.waitFor();
  }

  /** Waits for n more frames; false if the sketch stopped drawing. */
  static boolean frames(int n) throws InterruptedException {
    int f = s.frameCount;
    for (int i = 0; i < 200 && s.frameCount < f + n; i++) Thread.sleep(10);
    return s.frameCount >= f + n;
  }

  static void press(SMETER_BIRD_50.Button b) throws InterruptedException {
    s.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.PRESS, 0,
        (int) (b.x + b.w / 2), (int) (b.y + b.h / 2), PApplet.LEFT, 1));
    frames(3);
  }

  static void connect() throws Exception {
    if (s.serial_port == null) {
      fromMeter.read(new byte[fromMeter.available()]);
      s.serial_list = PORT;
      press(s.btn_serial_connect);
    }
  }

  /** Sends a frame and waits until the sketch has read its D channel. */
  static void send(String frame, String d) throws Exception {
    toMeter.write((frame + "\n").getBytes());
    toMeter.flush();
    for (int i = 0; i < 200 && !s.volts[3].equals(d); i++) Thread.sleep(10);
    Thread.sleep(50);
  }

  /** Whether this process holds the meter's end of the port pair open. */
  static boolean portOpen() throws Exception {
    String pts = Path.of(PORT).toRealPath().toString();
    for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) {
      try {
        if (pts.equals(Files.readSymbolicLink(fd.toPath()).toString())) return true;
      } catch (java.io.IOException gone) {
      }
    }
    return false;
  }

  static void reading(String frame, String d) throws Exception {
    send(frame, d);
    frames(3);
  }

  /** Presses up, then down, checking the value after each press and that the PEP shown scales with it. */
  static void cycle(SMETER_BIRD_50.Button up, float[] ups, SMETER_BIRD_50.Button down, float[] downs,
      java.util.function.Supplier<Float> value) throws Exception {
    reading("A5000B20C1.5D20V", "20");
    for (float v : ups) {
      press(up);
      assertEquals(v, value.get(), 0);
      assertEquals(20 * s.range * s.multi / 100, s.pepx, 1e-3);
    }
    for (float v : downs) {
      press(down);
      assertEquals(v, value.get(), 0);
    }
  }

  @Test
  public void test01StartTakesPortsAndUsbIni() {
    String[] ports = Serial.list();
    assertArrayEquals(ports, s.port_list);
    assertEquals(ports.length, s.num_serial_ports);
    assertTrue(ports.length > 1);
    assertEquals(PORT, s.serial_list);
  }

  @Test
  public void test02PortChoiceStepsStopsAndSaves() throws Exception {
    String[] ports = Serial.list();
    s.serial_list_index = 0;
    for (int i = 0; i < ports.length; i++) press(s.btn_serial_dn);
    assertEquals(ports.length - 1, s.serial_list_index);
    assertEquals(ports[ports.length - 1], s.serial_list);
    assertEquals(ports[ports.length - 1], Files.readAllLines(sketchPath.resolve("usb.ini")).get(0));
    for (int i = 0; i < ports.length; i++) press(s.btn_serial_up);
    assertEquals(0, s.serial_list_index);
    assertEquals(ports[0], s.serial_list);
    assertEquals(ports[0], Files.readAllLines(sketchPath.resolve("usb.ini")).get(0));
  }

  @Test
  public void test03OnOpensPortAndSendsA() throws Exception {
    if (s.serial_port != null) press(s.btn_serial_disconnect);
    s.serial_list = PORT + "x";
    press(s.btn_serial_connect);
    assertNull(s.serial_port);
    assertTrue(frames(3));
    connect();
    assertNotNull(s.serial_port);
    assertTrue(portOpen());
    for (int i = 0; i < 100 && fromMeter.available() == 0; i++) Thread.sleep(10);
    assertTrue(fromMeter.available() > 0);
    assertEquals('A', fromMeter.read());
  }

  @Test
  public void test04ReadingSetsSmeterValues() throws Exception {
    connect();
    s.case_display = 2;
    s.noLoop();
    Thread.sleep(100);
    s.got_volts = false;
    send("A5000B25.5C1.5D20V", "20");
    assertTrue(s.got_volts);
    s.loop();
    frames(3);
    assertFalse(s.got_volts);
    assertEquals(5000, s.adc_smeter, 0);
    float k = s.range * s.multi / 100;
    assertEquals(25.5f * k, s.pepx, 1e-3);
    assertEquals(20f * k, s.avgx, 1e-3);
    assertEquals(10 * Math.log10(25.5 * k * 1000), s.dBmx, 1e-3);
    byte[] stream = "A5000B25.5C1.5D20V\n".repeat(1000).getBytes();
    s.frameRate(1000);
    for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) toMeter.write(stream);
    assertTrue(frames(3));
    s.frameRate(60);
  }

  @Test
  public void test05BarViewMapsAndClamps() throws Exception {
    connect();
    s.case_display = 1;
    reading("A5000B25.5C12D40V", "40");
    assertEquals(25.5f / 35 * 202, s.dir, 1e-3);
    assertEquals(40f / 50 * 202, s.ref, 1e-3);
    assertEquals(202, s.swr, 1e-3);
    reading("A5000B4500C0.5D41V", "41");
    assertEquals(4500, s.smeter, 0);
    assertEquals(202, s.dir, 0);
    assertEquals(0, s.swr, 0);
  }

  @Test
  public void test06MinMaxKeepLowestAndHighestUntilZero() throws Exception {
    connect();
    s.case_display = 1;
    s.case_mode = 1;
    float k = s.range * s.multi / 100;
    reading("A0B0C1.5D19V", "19");
    reading("A5000B30C1.5D20V", "20");
    reading("A5000B10C1.5D21V", "21");
    reading("A5000B20C1.5D23V", "23");
    assertEquals(30 * k, s.max, 1e-3);
    assertEquals(10 * k, s.min, 1e-3);
    reading("A0B0C1.5D22V", "22");
    assertEquals(0, s.max, 0);
    assertEquals(0, s.min, 0);
  }

  @Test
  public void test07RangeCyclesAndScales() throws Exception {
    connect();
    s.case_range = 2;
    cycle(s.btn_range_up, new float[] { 5, 2.5f, 10 }, s.btn_range_dn, new float[] { 2.5f, 5, 10 }, () -> s.range);
  }

  @Test
  public void test08MultiplierCyclesAndScales() throws Exception {
    connect();
    s.case_multi = 1;
    cycle(s.btn_multi_up, new float[] { 1, 100, 10 }, s.btn_multi_dn, new float[] { 100, 1, 10 }, () -> s.multi);
  }

  @Test
  public void test09ModeCyclesBothWays() throws Exception {
    s.case_mode = 1;
    for (int m : new int[] { 2, 3, 1 }) {
      press(s.btn_mode_up);
      assertEquals(m, s.case_mode);
    }
    for (int m : new int[] { 3, 2, 1 }) {
      press(s.btn_mode_dn);
      assertEquals(m, s.case_mode);
    }
  }

  @Test
  public void test10DisplayCyclesBothWays() throws Exception {
    s.case_display = 2;
    press(s.btn_display_up);
    assertEquals(1, s.case_display);
    press(s.btn_display_up);
    assertEquals(2, s.case_display);
    press(s.btn_display_dn);
    assertEquals(1, s.case_display);
    press(s.btn_display_dn);
    assertEquals(2, s.case_display);
  }

  @Test
  public void test11OffClosesPort() throws Exception {
    connect();
    press(s.btn_serial_disconnect);
    assertNull(s.serial_port);
    assertFalse(portOpen());
  }

  @Test
  public void test12FramesMissingPartsAreRefusedAndChannelsStartAfresh() throws Exception {
    connect();
    s.noLoop();
    Thread.sleep(100);
    s.got_volts = false;
    send("A5000BC1.5D31V", "31");
    assertFalse(s.got_volts);
    send("A5000B25.5C1.5D32", "32");
    assertFalse(s.got_volts);
    send("A6B7C8D9V", "9");
    assertArrayEquals(new String[] { "6", "7", "8", "9" }, s.volts);
    assertTrue(s.got_volts);
    s.loop();
  }
}
