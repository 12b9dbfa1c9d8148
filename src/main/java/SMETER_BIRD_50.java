/*
 * Runs a Processing sketch that reads four numeric readings from a serial device and shows them as
 * bar graphs or as a needle gauge, with running min and max values. serialEvent builds the
 * readings from a character stream into volts[] and raises got_volts. Once a port is open, draw()
 * has display_meter or display_smeter turn those strings into the shared fields smeter, avg, ref,
 * swr and adc_smeter, and min_max then scales them by range and multi. Mouse clicks on the Button
 * objects cycle the range, multiplier, mode and display cases, step through the port list (saved
 * to usb.ini), and open or close the port.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;
import processing.serial.Serial;
import processing.sound.SoundFile;

public class SMETER_BIRD_50 extends PApplet {

 SoundFile file;
 GaugeII second;
 processing.serial.Serial serial_port = null; 
 Button btn_serial_up;
 Button btn_serial_dn;
 Button btn_serial_connect;
 Button btn_serial_disconnect;
 Button btn_range_up;
 Button btn_range_dn;
 Button btn_multi_up;
 Button btn_multi_dn;
 Button btn_display_up;
 Button btn_display_dn;
 Button btn_mode_up;
 Button btn_mode_dn;
 String serial_list;
 int serial_list_index = 0;
 int num_serial_ports = 0;
 PFont font1,font2,font3,font4,font5; 
 PImage img,fram;
 /**
  * Shared readings: voltage() writes them, GaugeII and min_max read them. After voltage() runs,
  * dir and ref hold bar widths in pixels (0 to 202) rather than the raw values.
  */
 float swr,dir,ref,frequency,smeter,avg,dBm,adc_smeter,adc_smeter_max,min,max,pep,pepx,dBmx,avgx;  
 char rx_byte ;
 /**
  * One text slot per channel, filled by serialEvent: 'A' writes slot 0, 'B' slot 1, 'C' slot 2 and
  * 'D' slot 3.
  */
 String volts[]={"","","",""};
 int volts_index = 0 ;
 /**
  * Set on the serial thread once a full frame has arrived, and cleared by the display routine that
  * parses it, so each frame is parsed once.
  */
 boolean got_volts=false;
 int time,wait = 40,ledState = 0,secold;
 float range=1,multi=100;
 /**
  * Selectors cycled by the mouse buttons; set_range and set_multi turn case_range and case_multi
  * into range and multi on every connected frame.
  */
 int case_range = 2,case_multi = 1,case_mode=1,case_display=2;
 
 public void setup() { 
     second = new GaugeII(250, -30, 50, 5,"WATTS");
     time = millis();
     font1= loadFont("Gas-35.vlw");
     font3= loadFont("ArialUnicodeMS-10.vlw");
     font4= loadFont("ArialUnicodeMS-12.vlw");
     font2 = loadFont("Astronaut-31.vlw");
     font5 = loadFont("Segment14-30.vlw");
    
     img= loadImage("frontale.png");
     fram=loadImage("frame.png");
     image(img, 0, 0);
     // The buttons must exist before set_com_port calls Draw on each of them.
     crea_tasti();  
     set_com_port();
     num_ports = Serial.list().length;
     port_list = new String[num_ports];
       for (int i = 0; i < num_ports; i++) 
        {
          port_list[i] = Serial.list()[i];
	      } 
     // The saved port name from usb.ini replaces the default choice only when zero or several
     // ports are listed. With exactly one port, crea_tasti has already picked it.
     if (num_ports != 1)
     {
      Load("usb.ini",lineData1);
		 }
      DrawTextBox("",detected_port, 170,657,40,30);
      file = new SoundFile(this, "beep-07.mp3");
 } 
	 
 String port_list[] = { "COM10" } ;	
 int num_ports;
 String detected_port= "";
 String lineData1[] = { "COM10" };
//================================================================
// Save and Load functions
//================================================================
  public String[] Save(String filename, String[] fileData)
  {
    // Writes the file, then reads it back and returns what was read.
    saveStrings(filename, fileData);
    String[] loaded = loadStrings(filename);
    delay(50);
    return loaded;
  }
  
  public String[] Load(String filename, String[] fileData)
  {
    String loaded[] = loadStrings(filename);
    // loadStrings gives null when the file cannot be read; in that case serial_list keeps the port
    // chosen in crea_tasti.
    if (loaded != null) serial_list= loaded[0];
    delay(50);
    return loaded;
  }  

 public void draw()
   {
     // No background() call clears the window, so every region is repainted or blanked by hand
     // each frame, and stale drawing otherwise stays on screen.
     DrawTextBox("",serial_list, 170,657,40,30);
     set_com_port();
	
   //=================================================================================
   // MAIN_LOOP 
   //================================================================================= 

   if (serial_port != null) 
     {
      //================================================================================
      //  Draw Interface Controls
      //================================================================================
      
      set_range();//draw selected Range
      set_multi();//draw selected Multi
      blink();// blink the activity led
       
      // case_display 1 shows the bar graphs and 2 shows the needle gauge; min_max runs for both.
      if (case_display == 1) {display_meter(); }
      if (case_display == 2) {display_smeter(); }
      min_max();
      
     }
 }
 
 
 public void min_max()
 {
 
   fill(0);rect(152,493,270,50,9);// draw background to clean the screen 	
   fill(255); 	
   textFont(font4); text("MIN",259,510);text("MAX",370,510);
   fill(255,255,0);textFont(font2);

   // Scaled power: for example, smeter 50 with range 10 (case_range 2) and multi 10 (case_multi 1)
   // gives 50*10*10/100 = 50.
   pepx = (smeter*range)*multi/100;
   avgx = (avg*range)*multi/100;
   // Converts watts to milliwatts and then to dBm: 50 W gives 10*log10(50000), about 47 dBm.
   dBmx =10*log10((smeter*range)*multi/100*1000*1); 
   // A min of zero or less is replaced by a large sentinel, so the next sample becomes the new
   // minimum.
   if (min<=0) min=100000;
   if (case_display == 1)
   {
       
    if (case_mode ==1)//PEP
      {
         
         // A zero reading resets both extremes to 0; on the next frame the sentinel rule above
         // restarts min tracking.
         if (pepx==0) {min=0;max=0;}
        if (pepx>=max)   { max = pepx;}
        if (pepx<=min)   { min = pepx;}
         text(max,367,530);text(min,255,530);textFont(font1); text("PEP",177,524); 
      }
      
    if (case_mode ==2)//AVG
      {
         if (avgx==0) {min=0;max=0;}
         if (avgx>=max)   { max = avgx;}
         if (avgx<=min)   { min = avgx;}
         text(max,367,530);text(min,255,530);textFont(font1); text("AVG",177,524); 
      }
      
  if (case_mode ==3)//dBm
      {
        // In dBm mode, readings at or below 1 dBm count as no signal and reset the extremes.
        if (dBmx<=1) {min=0;max=0;dBm=0;} 
        if (dBmx>=max)   { max = dBmx;}
        if (dBmx<=min)   { min = dBmx;}
         text(max,367,530);text(min,255,530);textFont(font1); text("dBm",182,524);
      }
   }
     
   // Same tracking as the bar-graph branch; only the text rows move down to y 538 to fit the gauge
   // layout.
   if (case_display == 2)
   {
     if (case_mode ==1)//PEP
      {
         if (pepx==0) {min=0;max=0;}
        if (pepx>=max)   { max = pepx;}
        if (pepx<=min)   { min = pepx;}
         text(max,367,538);text(min,255,538);textFont(font1); text("PEP",177,538); 
      }
      
    if (case_mode ==2)//AVG
      {
         if (avgx==0) {min=0;max=0;}
         if (avgx>=max)   { max = avgx;}
         if (avgx<=min)   { min = avgx;}
         text(max,367,538);text(min,255,538);textFont(font1); text("AVG",177,538); 
      }
      
  if (case_mode ==3)//dBm
      {
        if (dBmx<=1) {min=0;max=0;dBm=0;} 
        if (dBmx>=max)   { max = dBmx;}
        if (dBmx<=min)   { min = dBmx;}
         text(max,367,538);text(min,255,538);textFont(font1); text("dBm",182,538);
      }
      
   }

 }
 
  public synchronized void display_meter()
 {
  // Parses and repaints the four channels only when a new frame has arrived. The black rectangle
  // first wipes the previous bars and text.
  if (got_volts ==true)
     { 
      got_volts = false;fill(0);   
      rect(55,73,345,230,9);  
      voltage(1,volts[0]);voltage(2,volts[1]);voltage(3,volts[2]);voltage(4,volts[3]);    
      }
   //================================================================================
   // Bar Graph Range
   //================================================================================
   fill(255,0,0);rect(62,185,202,3);   
   fill(100); rect(190,254,160,3);  
   //=================================================================================
   //Led IDLE
   //=================================================================================
   fill(0,255,0); ellipse(51,695,15,15);
 }

  public synchronized void display_smeter()
 {
  if (got_volts ==true)
     { 
      // Unlike display_meter, nothing is blanked here, because update() redraws the frame image
      // over this area.
      got_volts = false;fill(0);     
      voltage(1,volts[0]);voltage(2,volts[1]);voltage(3,volts[2]);voltage(4,volts[3]);    
      }
   //=================================================================================
   //Led IDLE
   //=================================================================================
   fill(0,255,0); ellipse(51,695,15,15);
     // The argument is PApplet's second(), which update ignores; the needle angle comes from
     // adc_smeter instead.
     second.update(second());
    pushMatrix();
      // Shifts the gauge so its pivot at (225,225) lands at (229,275) on screen.
      translate(4,50);
      second.display();
    popMatrix();
 } 
 
  public float log10 (float x) 
 {
  // Base-10 logarithm from Processing's natural log(): log10(1000) = 3.
  return (log(x) / log(10));
 }      

 //======================================================================================================
 // Class Gauge
 //======================================================================================================
class GaugeII 
{
  PVector gsize;// gauge size
  PVector gneedle;// needle length (x) and angle (y)
  PVector gscale;
  int gsteps;
  int gline ;// side line length
  String gname;
  
  GaugeII(int temp_size, float temp_start, float temp_stop,int temp_line, String temp_name) 
  {
    // With the size 250 used here, integer division gives gsize (250, 225); only the y value is
    // read, as the pivot position.
    gsize = new PVector(temp_size, temp_size - temp_size/10);
    // Needle length 175 pointing left (negative x). After rotation by 0 it lies horizontal to the
    // left; after rotation by HALF_PI it points straight up.
    gneedle = new PVector(-7*temp_size/10, 0);
    gscale = new PVector(temp_start, temp_stop);
    gline = 10;
    gsteps = 101;
    gname = temp_name;
    
  }

  public void display() {
   stroke(255);
   strokeWeight(5);
   fill(0);
   fill(255,255,0);
   textAlign(CENTER);
   textFont(font1);
   // The large readout uses the same scaling as min_max. Mode 3 also stores the result in dBm.
   if (case_mode==1) {text((smeter*range)*multi/100,230, 170); textFont(font4);text("PEP   WATT",350,188);}
   if (case_mode==2) {text((avg*range)*multi/100,230, 170);textFont(font4);text("AVG   WATT",350,188);}
   if (case_mode==3) {dBm =10*log10((smeter*range)*multi/100*1000*1.0f); text(dBm,230, 170);textFont(font4);text("PWR   dBm",350,188);}

   
   // The PEAK label is lit red whenever the mapped ref bar width is nonzero, and dimmed otherwise.
   if (ref !=0) 
   {
     textFont(font5);
     textSize(26);
     fill(255,0,0);
     textFont(font1);text("PEAK",100,240); 
    } 
    else
    {
     fill(30);
     textFont(font1);text("PEAK",100,240); 
    }
                                                                               
    textFont(font3); 
    pushMatrix();
     // The rotation is applied around the pivot, so the needle swings from the circle's center.
     translate(gsize.y, gsize.y);
     rotate(gneedle.y);
     noStroke();
     fill(255, 0, 0);
     ellipseMode(CENTER);
     ellipse(0, 0, 15,15);// center circle
     stroke(255, 0, 0);
     strokeWeight(2);
     line(0, 0, gneedle.x ,0);//needle
     noStroke();
    popMatrix();
  
   }
   
  // function to set value of gauge
   
  public void update(float tempval) 
  {
    // Scales the raw channel 1 reading and caps it at 110. For example, adc_smeter 10000 gives
    // 34.9.
    adc_smeter_max = adc_smeter*0.00349f;
    if (adc_smeter_max>110) adc_smeter_max=110;
    // map does not clamp: 34.9 gives (34.9+30)/80*HALF_PI, about 1.27 rad, and the cap of 110
    // gives about 2.75 rad.
    gneedle.y = map(adc_smeter_max, -30, 50, 0, HALF_PI); 
              
     // The frame image is drawn before display() runs, so the needle and text land on top of it.
     image(fram,56,75); 
     
  }
};

  public void set_range()
 {
   // The LED row is drawn left to right for ranges 2.5, 10 and 5, which is not sorted order.
   if (case_range==1)
     { 
     range = 2.5f;
     fill(0,255,0);ellipse(175,394,15,15);
     fill(255);ellipse(213,394,15,15); 
     fill(255);ellipse(253,394,15,15);   
     }
  if (case_range==2)
     { 
     range = 10.0f;
     fill(255);ellipse(175,394,15,15);
     fill(0,255,0);ellipse(213,394,15,15); 
     fill(255);ellipse(253,394,15,15);   
     }
  if (case_range==3)
     { 
     range = 5.0f;
     fill(255);ellipse(175,394,15,15);
     fill(255);ellipse(213,394,15,15); 
     fill(0,255,0);ellipse(253,394,15,15);   
    }
 }
 
  public void set_multi()
 {
 // Case 1 selects 10, case 2 selects 1 and case 3 selects 100. The lit LED follows the case
 // number, not the size of the factor.
 if (case_multi==1)
     { 
     multi = 10.0f;
     fill(2,255,0);ellipse(321,394,15,15);
     fill(255);ellipse(360,394,15,15); 
     fill(255);ellipse(399,394,15,15);   
     }
  if (case_multi==2)
     { 
     multi = 1.0f;
     fill(255);ellipse(321,394,15,15);
     fill(0,255,0);ellipse(360,394,15,15); 
     fill(255);ellipse(399,394,15,15);   
     }
  if (case_multi==3)
     { 
     multi = 100.0f;
     fill(255);ellipse(321,394,15,15);
     fill(255);ellipse(360,394,15,15); 
     fill(0,255,0);ellipse(399,394,15,15);   
    }
 }
 
   public void blink()
   {
    // The millis() function returns the number
    if (millis() - time >= wait) //of milliseconds since the sketch started. 
    {
     // Every wait ms both LEDs are whitened, then the left one turns green on alternate ticks,
     // giving a blink period of about 80 ms.
     fill(255,255,255);ellipse(70,395,15,15);
     fill(255,255,255);ellipse(36,395,15,15);
     time = millis();
     if (ledState == 0) 
      {
       fill(0,255,0);ellipse(36,395,15,15);//green
       ledState = 1;
     } 
    else 
    {
      ledState = 0;
      fill(255);ellipse(70,395,15,15);
      fill(255);ellipse(70,395,15,15);
   }
   
  }
 }

  public void voltage(int channel,String volts)
 {
  // The channel picks the row for the value text. Channel 1 leaves txt empty, so only the PEAK
  // label is visible.
  int y_pos= 120;
  String txt = "";
   textFont(font3,18);
if (channel==1) 
  
{ 
 
   // Channel 1 feeds both frequency and adc_smeter, which drives the gauge needle.
   frequency=Float.valueOf(volts).floatValue(); 
   adc_smeter = Float.valueOf(volts).floatValue(); 
   if (ref != 0)  {  fill(255,0,0);  textFont(font1);text("PEAK",95,225);  }
   else   {fill(30);textFont(font1);text("PEAK",95,225);}
    } 
   else if (channel==2) 
  {
    y_pos= 120;
    fill(255,255,255);
    dir=Float.valueOf(volts).floatValue(); 
   
     smeter = Float.valueOf(volts).floatValue();
   fill(255);
   txt=volts + " W";
   // Each power band is stretched over the full 202-pixel bar. For example, 80 W lies in 36..110
   // and maps to (80-36)/74*202, about 120.
   if ((dir>= 0) & dir <=35)
   {
    dir= map(dir,0,35,0,202);
   } else if ((dir>= 36) & dir <=110)
   {
    dir= map(dir,36,110,0,202);
   } else if ((dir>= 111) & dir <=250)
   {
    dir= map(dir,111,250,0,202);
   } else if ((dir>= 251) & dir <=600)
   {
    dir= map(dir,251,600,0,202);
   } else if ((dir>= 601) & dir <=1100)
   {
    dir= map(dir,601,1100,0,202);
   } else if ((dir>= 1101) & dir <=4000)
   {
    dir= map(dir,1101,4000,0,202);
  }

  // Clamps both bar widths to 0..202 so a reading above the top band cannot overrun the bar.
  if (dir >=202)  { dir=202; }
  if (ref >=202)  { ref=202; }
  if (dir <=0)  { dir=0; }
  if (ref <=0)  { ref=0; }
  fill(50);rect(62,100,202,22);
  fill(255);rect(62,100,dir,22); 
  
    } 
    else if (channel==3) 
  {
      y_pos= 180;
    fill(255,255,255);
   txt=volts;
    swr=Float.valueOf(volts).floatValue();  
    if (swr> 10) { swr = 10;}
    if (swr<0)   { swr = 0;} 
  fill(50);rect(62,160,202,22);
  fill(255,255,0);
  // SWR 1..10 maps onto 1..202 pixels, so SWR 2 draws about 23 pixels. Values below 1 map below 1
  // and are zeroed on the next line.
  swr= map(swr,1,10,1,202);
  if (swr<1) { swr = 0;}
  rect(62,160,swr,22);
   
    } 
       else if (channel==4)  
  {
    y_pos= 150;
   fill(255,255,255);   
    fill(255,255,255);
    textFont(font2); 
    ref = Float.valueOf(volts).floatValue();
    avg = Float.valueOf(volts).floatValue();
    txt=volts + " W";
   // The channel 4 bands are narrower than the channel 2 bands: 0..50, 51..100 and 101..1500, each
   // mapped to 0..202.
   if ((ref>= 0) & ref <=50)
   {
    ref= map(ref,0,50,0,202);
   } else if ((ref>= 51) & ref <=100)
   {
    ref= map(ref,51,100,0,202);
   } else if ((ref>= 101) & ref <=1500)
   {
    ref= map(ref,101,1500,0,202);
  }

  
  fill(50);rect(62,130,202,22);
  fill(255);rect(62,130,ref,22); 
  }
 
  // Only channel 3, whose row is at 180, prints its value in yellow; the others print in white.
  textFont(font2);if (y_pos==180) fill(255,255,0);else fill(255);text(txt,310,y_pos-8); 
  fill(255,255,255); textFont(font3);fill(200);
   text("PWR PEP" ,88,97);
 text("PWR AVG" ,88,127);
  fill(250,255,0);  
 }
 
  /**
   * Called by the serial library on its own thread. The shared lock keeps it from running while a
   * display routine parses volts[].
   */
  public synchronized void serialEvent(Serial p) 
   {
       while(p.available()>0)
        {
        // Bytes come from serial_port, the single port opened in mousePressed.
        rx_byte=serial_port.readChar();   
       if (rx_byte =='A') {volts_index = 0;volts[volts_index]="";}  
        else if (rx_byte =='B') {volts_index = 1;volts[volts_index]="";}
        else if (rx_byte =='C') {volts_index = 2;volts[volts_index]="";}
        else if (rx_byte =='D') {volts_index = 3;volts[volts_index]="";}
        // Only digits and '.' are kept, so the selector letters and any other characters never
        // enter a slot.
        if (((rx_byte >='0') & (rx_byte <='9')) || (rx_byte =='.')) volts[volts_index] = volts[volts_index] + rx_byte; 
        // A frame counts as complete on 'V' after slot 3 when all four slots are filled. For
        // example, "A1.5B40C1.3D25V" yields {"1.5","40","1.3","25"}.
        if ((rx_byte =='V') && (volts_index==3) && (volts[0].length()!=0 )&& (volts[1].length()!=0) && (volts[2].length()!=0) && (volts[3].length()!=0) )
          {
            got_volts=true;
          }   
       }
  }

  /**
   * Repaints all twelve buttons and the port box each frame, since nothing else clears them.
   */
  public void set_com_port() 
  {
   btn_serial_up.Draw() ;
   btn_serial_dn.Draw();
   btn_range_up.Draw(); 
   btn_range_dn.Draw();
   btn_multi_up.Draw(); 
   btn_multi_dn.Draw();
   btn_serial_connect.Draw();
   btn_serial_disconnect.Draw(); 
   btn_display_up.Draw(); 
   btn_display_dn.Draw();
   btn_mode_up.Draw(); 
   btn_mode_dn.Draw();
   
   DrawTextBox("",serial_list, 170,657,40,30);
  }
  
  public void crea_tasti()
  {
    // The serial_dn button shows "^" and serial_up shows "v". mousePressed makes serial_up step
    // the index down and serial_dn step it up.
    btn_serial_dn = new Button("^", 160, 691, 25, 20);
    btn_serial_up = new Button("v", 190, 691, 25, 20);
    
    btn_display_up = new Button("^", 29, 463, 25, 35);
    btn_display_dn = new Button("v", 29, 506, 25, 35);
    
    btn_mode_up = new Button("^", 95, 463, 25, 35);
    btn_mode_dn = new Button("v", 95, 506, 25, 35);
    
    btn_range_dn = new Button("<", 160, 425, 45, 25);
    btn_range_up = new Button(">", 220, 425, 45, 25);
    
    btn_multi_dn = new Button("<", 306, 425, 45, 25);
    btn_multi_up = new Button(">", 366, 425, 45, 25);
    
    btn_serial_connect = new Button("ON", 110, 664, 40, 20);
    btn_serial_disconnect = new Button("OFF", 110, 691, 40, 20);
  
    // select the first serial port
    
    serial_list=Serial.list().length>0 ? Serial.list()[serial_list_index] : "";
    // Caches the port count that bounds the index stepping in mousePressed.
    num_serial_ports = Serial.list().length;

  }
  
  public void DrawTextBox(String title, String str, int x, int y,int w,int h)
   {
        
      // The box background is offset from the text origin; title is drawn at y, str 14 pixels
      // lower.
      fill(60);rect(x-10,y+8,w+13,h-10,7);
      fill(200);
      textFont(font3); textAlign(LEFT); textSize(10);text(title, x, y, w, 20);
      textSize(10);text(str, x, y+14, w, h);

} 
 //======================================================================================================
 // Class Button
 //======================================================================================================
class Button {
  String label;//button label
  float x, y;  // top left corner x position
  float w, h;  // width and height
 
  Button(String labelB, float xpos, float ypos, float widthB, float heightB) {
    label = labelB;
    x = xpos;
    y = ypos;
    w = widthB;
    h = heightB;
  }
 
  public void Draw() {
   fill(60); 
   stroke(0); 
    rect(x, y, w, h, 10);
    textAlign(CENTER, CENTER);
      fill(200);
    text(label, x + (w / 2), y + (h / 2));
  }
 
  public boolean MouseIsOver() {
    // Strict comparisons make clicks exactly on a button edge miss it.
    if (mouseX > x && mouseX < (x + w) && mouseY > y && mouseY < (y + h)) {
      return true;
    }
    return false;
  }
}


public void mousePressed() 
{
    // Each selector wraps around: stepping up from 3 returns to 1, and down from 1 returns to 3.
    if (btn_range_up.MouseIsOver() ) { case_range++;if (case_range>3) case_range=1; set_range(); file.play();}
    if (btn_range_dn.MouseIsOver() ) { case_range--;if (case_range<1) case_range=3; set_range(); file.play();}
 
 if (btn_multi_up.MouseIsOver() ) { case_multi++;if (case_multi>3) case_multi=1; set_multi(); file.play();}
    if (btn_multi_dn.MouseIsOver() ) { case_multi--;if (case_multi<1) case_multi=3; set_multi(); file.play();}
 
 if (btn_mode_up.MouseIsOver() ) { case_mode++;if (case_mode>3) case_mode=1; file.play();}
    if (btn_mode_dn.MouseIsOver() ) { case_mode--;if (case_mode<1) case_mode=3; file.play();}
   
 if (btn_display_up.MouseIsOver() ) { case_display++;if (case_display>2) case_display=1; file.play();}
    if (btn_display_dn.MouseIsOver() ) { case_display--;if (case_display<1) case_display=2; file.play();}
      
    // Port stepping stays within 0..num_serial_ports-1, and each change is written to usb.ini so
    // setup can restore it.
    if (btn_serial_up.MouseIsOver() && (serial_list_index>0)) 
      {
       delay(10);
       serial_list_index--;
       serial_list=Serial.list()[serial_list_index];
       String[] lineData1 = { Serial.list()[serial_list_index] };
       Save("usb.ini",lineData1);
       file.play();
      }
      
    if (btn_serial_dn.MouseIsOver() && (serial_list_index< (num_serial_ports-1) )) 
      {
       delay(10);
       serial_list_index++;
       serial_list=Serial.list()[serial_list_index];
       String[] lineData1 = { Serial.list()[serial_list_index] };
       Save("usb.ini",lineData1);
       file.play();
      }
      
    if (btn_serial_connect.MouseIsOver() && (serial_port==null) )
      { try {
       // Opens the selected port at 9600 baud. bufferUntil('\n') makes serialEvent fire once a
       // newline has been buffered.
       serial_port = new processing.serial.Serial(this, serial_list,9600);
       serial_port.bufferUntil('\n');
       serial_port.write('A');
       String[] lineData1 = { Serial.list()[serial_list_index] };
       delay(50);
       delay(10);
       // The port is closed and reopened once, sending 'A' on each open. If opening throws,
       // serial_port stays null and the message is printed.
       serial_port.stop();
       serial_port = null;
       delay(10);
       serial_port = new processing.serial.Serial(this, serial_list,9600);
       serial_port.bufferUntil('\n');
       serial_port.write('A');
       file.play();
      } catch (RuntimeException e) { println(e.getMessage()); } }
      
    if (btn_serial_disconnect.MouseIsOver() && (serial_port!=null) )
      {   
       
       // Whitens the LEDs and blanks both reading panels, because draw() stops repainting them
       // once serial_port is null.
       fill(255);ellipse(51,695,15,15);
       ellipse(36,395,15,15);
       fill(255);ellipse(175,394,15,15);//range 2.5x
       fill(255);ellipse(213,394,15,15);//range 10x    
            fill(255);ellipse(253,394,15,15);//range 5x 
       fill(255);ellipse(321,394,15,15);//multi 10
       fill(255);ellipse(360,394,15,15);//multi 1x
            fill(255);ellipse(399,394,15,15);//multi 100x
       
        
       fill(0);rect(55,72,345,225,8);
       fill(0);rect(152,493,270,50,9);
       
       serial_port.stop();
      serial_port = null;
        file.play();
      }  
  }
  /**
   * Fixes the window at 463 by 738 pixels, which matches the hard-coded drawing coordinates.
   */
  public void settings() {  size(463,738); }  
  static public void main(String[] passedArgs) {
    // Starts the sketch by class name and forwards any command-line arguments after it.
    String[] appletArgs = new String[] { "SMETER_BIRD_50" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
