/*
 * A Processing sketch that loads drum samples through Minim and shows a start screen until space
 * is pressed. After that it draws a 16 by 16 grid of 20-pixel cells and one bouncing ball per
 * sample. Letter keys play a sample and choose the letter that a click toggles into the cell under
 * the pointer, which mouseMoved tracks. Each frame moves every ball, and a ball plays its sample
 * when it hits an edge or meets the mouse.
 */
import ddf.minim.AudioSample;
import ddf.minim.Minim;

import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class drumdots extends PApplet {

  String samplename[] = { "ds_kick_big_amb.mp3","ds_kick_big_low.mp3","ds_kick_dry_click.mp3",
      "ds_kick_dry_wood_beater.mp3","ds_snare_tight.mp3","ds_snare_tight_comp.mp3",
      "ds_brush_snare_dry.mp3", "ds_china.mp3", "ds_cross_stick_rim.mp3","ds_doumbek_slap.mp3",
      "ds_kick_thunder.mp3","ds_loose_skin.mp3","ds_loose_skin_mute.mp3","ds_brush_snare.mp3" };

  Minim minim;
  AudioSample[] sample;

  float squareSize = 20.0f;
  
  int currentNote = 0;
  int currentX, currentY;
  
  /**
   * Zero means an empty cell; otherwise the cell holds the note index plus one, so note 0 ('A')
   * stays distinct from empty.
   */
  int grid[][] = new int[16][16]; 

  HashSet bugs = new HashSet();
  
  boolean virgin = true;
  
  public void setup()
  {
    size(320, 320);

    minim = new Minim(this);

    sample =new AudioSample[samplename.length];

    for (int i = 0; i < samplename.length; i++) {
      // A failed load leaves null, and every later trigger or close skips null entries.
      sample[i]=minim.loadSample(samplename[i],2048);
      if ( sample[i] == null ) println("couldn't load "+samplename[i]);
    }

    frameRate(30);
    textFont(loadFont("Aharoni-Bold-20.vlw"));
    
    for (int i = 0; i < sample.length; i++)
      bugs.add(new Bug(sample[i]));
  }
  
  public void mousePressed() {
    if ((currentX >= 0) && (currentX < 16) && (currentY >= 0) && (currentY < 16)) {
      if (grid[currentX][currentY] == 0) {
        grid[currentX][currentY] = currentNote+1;
      } else {
        grid[currentX][currentY] = 0;
      }
    }
  }
  
  public void mouseMoved() {
    // For example, mouseX 45 / 20 = 2.25 floors to column 2.
    currentX = floor(mouseX / squareSize);
    currentY = floor(mouseY / squareSize);      
    }

  public void draw()
  {
    background(204);
    
    
    if (virgin) {
      fill (255);
      text ("DRUMDOTS 0.1",100,100);
      text ("this is a noisy toy", 100, 140);
      text ("so press space to start", 100, 180);
      return;
    }
    
    strokeWeight(1);
    
    stroke (128);
    
    // Lines fall every 80 pixels, marking blocks of four cells.
    for (int i=0; i<width; i+= 4*squareSize) line (i, 0, i, height);
    for (int i=0; i<height; i+= 4*squareSize) line (0, i, width, i);
    fill(0);
    
    for (int i=0; i<16; i++) {
      for (int j=0; j<16; j++) {
        if (grid[i][j] != 0) {
          int index = grid[i][j];
          index--;
          // Index 2 prints 'C', with its baseline 3 pixels above the bottom of row j.
          text ((char) ('A' + index), 3+i*squareSize, -3+squareSize*(j+1));
        }
      }
    }
    
    strokeWeight(2);
    
    stroke (255,0,0);
    
    noFill();
    
    rect (currentX*squareSize, currentY*squareSize, squareSize, squareSize);
  
    Iterator it = bugs.iterator();

    while (it.hasNext())
    {
      Bug b = (Bug)it.next();
      b.move();
      b.draw();
    }
  }

  public void keyPressed()
  {
    if (key == ' ') virgin = false;
    
    int i = key - 'a';
    // 'c' gives 2 directly; 'C' gives -30, and adding 32 also gives 2.
    if (i < 0) i += 'a' - 'A';
    if ( i >= 0 && i < sample.length )
    {
      if (sample[i] != null) sample[i].trigger();
      currentNote = i;
    }
  }

  public void stop()
  {
    for (int i = 0; i < sample.length; i++)
      if (sample[i] != null) sample[i].close();

    minim.stop();

    super.stop();
  }

  public void dispose()
  {
    stop();
    super.dispose();
  }

  int counterMax = 10;

  class Bug
  {
    float x;
    float y;
    float xspeed;
    float yspeed;

    AudioSample audio;
    int counter;

    Bug(AudioSample a)
    {
      audio = a;
      x = random(width);
      y = random(height);
      xspeed = random(-5, 5);
      yspeed = random(-5, 5);
    }
    
    int drawred = 0;

    public void play()
    {
      if (audio != null) audio.trigger();
      drawred = 10;
    }

    boolean gotit = false;  
    
    
    public void move() 
    {
      x += xspeed;
      y += yspeed;

      // Setting the sign with abs instead of negating keeps a ball that is still past the edge
      // heading inward.
      if ((x <= 0)) {play(); xspeed = abs(xspeed);}
      if ((y <= 0)) {play(); yspeed = abs(yspeed);}
      if ((x >= width)) {play();xspeed = -abs(xspeed);}
      if ((y >= height)) {play();yspeed = -abs(yspeed);}
      if (abs(mouseX-x) < 10  && abs(mouseY-y) < 10) {
        
        // Play fires once per approach, because gotit clears only after the ball leaves the
        // 10-pixel box.
        if (!gotit) {
          play();
          // The new speed is the mouse's motion since the last frame divided by 10, so a 30-pixel
          // move gives speed 3.
          xspeed = (mouseX - pmouseX) / 10.0f;
          yspeed = (mouseY - pmouseY) / 10.0f ;
          
          gotit = true;
           
        }
      } else gotit = false;
    }

    public void draw()
    {
      strokeWeight(2);
      stroke(0);
      fill(255);
      
      // Play sets drawred to 10, so the ball shows red for 10 frames, a third of a second at 30
      // fps.
      if (drawred > 0) {
        fill(255, 0, 0);
        drawred--;
      }
      ellipse(x,y,squareSize,squareSize);
      counter++;
    }
  }

  static public void main(String args[]) 
  {
    PApplet.main(new String[] { "--bgcolor=#D4D0C8", "drumdots"});
  }
}
