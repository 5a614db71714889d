/*
 * Plots numeric readings arriving on a serial port as a scrolling line graph, and sends lamp
 * on/off codes back over the same port when on-screen buttons are clicked. setup opens the port
 * and asks for one event per newline. serialEvent parses each line, scales it to a 0..280 pixel
 * height using the current xmin..xmax range, and raises the dado flag. draw consumes that flag to
 * add one segment per frame, and when the trace reaches the right edge it wraps and redraws the
 * layout through linhas. Clicks go to mouseAction, which changes the scale range, clears the plot
 * or toggles the lamp flags that linhas uses to choose button images.
 */
import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

public class fotoduino_grafico_1_1 extends PApplet {

//CONTROLE DO FOTODUINO
//EXIBE UM GRÁFICO BASEADO NAS LEITURAS RECEBIDAS VIA SERIAL

Serial myPort;
/**
 * Current x pixel of the trace; it restarts at 20, just inside the frame's left border at 15.
 */
int xPos = 20;
/**
 * Baseline y of the plot; a scaled height h is drawn at he-h, so heights 0..280 span y 580 up to
 * 300, the frame's bottom and top.
 */
int he = 580;

float antes = 0;
float inByte = 0;
/**
 * Raw input range mapped onto the plot height; Reset restores 0..3222.
 */
int xmax = 3222;
int xmin = 0;

/**
 * Last parsed raw reading; Auto centres a 400-wide range on it, so the initial 1500 gives
 * 1300..1700.
 */
float coord = 1500;

boolean calllinhas = true;

PImage imgon;
PImage imgoff;
PImage seta;
PImage mnpef;
/**
 * Lamp states; linhas reads them to pick imgon or imgoff for each button.
 */
boolean uva = false;
boolean uvc = false;
boolean verm = false;
boolean azul = false;
boolean amar = false;
boolean verde = false;


/**
 * Set by serialEvent and cleared at the end of every draw, so readings arriving between two frames
 * overwrite each other and only the last is plotted.
 */
boolean dado = false;

public void settings() {

//SETAR TAMANHO DA PAGINA
  size(600, 600);
}

public void setup() {

//CARREGAR IMAGENS DO CONTROLE DAS LAMPADAS
  imgon = loadImage("botaoon.jpg");
  imgoff = loadImage("botaooff.jpg");
  seta = loadImage("seta.jpg");
  mnpef = loadImage("mnpef.jpg");
//VALIDAR PORTAS SERIAIS DISPONIVEIS
  printArray(Serial.list());

//SETAR PORTA SERIAL PELO PRIMEIRO ARGUMENTO OU PELA POSICAO NA LISTA, VELOCIDADE 115200 BPS
  String PortName = args != null ? args[0] : Serial.list()[32];
  myPort = new Serial(this, PortName, 115200);
  
 
//GERAR SERIALEVENT SO QUANDO CHEGAR O FINAL DA LINHA
  myPort.bufferUntil('\n');
 
//COR DE FUNDO INICIAL
  background(240);
  
  
}

public void draw() {
 
//DESENHAR TEXTOS, EIXOS E BOTOES NA TELA
  if(calllinhas) { linhas(); calllinhas = false; }

//SE CHEGOU DADO, LIGAR O PONTO ANTERIOR AO NOVO COM UMA LINHA
 if(dado){
  stroke(0, 0, 255);
  // Joins the previous point to the new one a pixel to the right; a reading of 1611 with range
  // 0..3222 maps to 140 and lands at y 440, the middle line labelled 0.
  line(xPos, he-antes, xPos+1, he-inByte);
  antes = inByte;
//TELA CHEIA PARA O O EIXO XX VOLTA PARA X=20 E LIMPA A TELA
  if (xPos >= (he-20)) {    
     xPos = 20;
     background(240);
     // background erased the whole window, so the static layout is drawn again.
     linhas();
  } else {
    xPos++;
    }

 } 
 dado=false;
}


/**
 * Draws the title, labels, plot frame and lamp and arrow buttons without clearing, so callers call
 * background first when they want a fresh screen.
 */
public void linhas() 
{
    fill(0, 0, 0);
 
    textSize(36);
    text("FOTODUINO", 180, 40);
    textSize(12);
    fill(0, 0, 255);
    text("Acionamento das lampadas", 210, 80);
    text("Ajuste de escala", 435, 270);
    text("Corrente versus Tempo", 210, 295);
    fill(0, 0, 0);
    text("UVC", 525, 170);
    text("UVA", 425, 170);
    text("Reset",470,250);
    text("Auto",470,210);
    text("APAGAR",330,230);
    text("0", 5, 440);
    text("+", 5, 300);
    text("-", 5, 580);
    
    stroke(0, 0, 0); 
    line(15, 300, 15, 580); 
    line(15, 580, 580, 580);
    line(580, 300, 580, 580);
    line(15, 300, 580, 300);
    line(15, 440, 580, 440); 
    
    // tint carries over to later image calls, so each button sets its own colour and white is
    // restored before the logo and arrows.
    tint(255, 255, 255);  
    image(mnpef, 10, 190, 300, 50);

    tint(255, 0, 0);
    if(verm) { image(imgon, 10 , 100, 50, 50);}
     else { image(imgoff, 10 , 100, 50, 50);}
    tint(255, 255, 0);
    if(amar) { image(imgon, 110 , 100, 50, 50);}
    else { image(imgoff, 110 , 100, 50, 50);}
    tint(0, 255, 0);
    if(verde) { image(imgon, 210 , 100, 50, 50);}
    else { image(imgoff, 210 , 100, 50, 50);}
    tint(0, 0, 255);
    if(azul) { image(imgon, 310 , 100, 50, 50);}
    else { image(imgoff, 310 , 100, 50, 50);}
    tint(255, 200, 255);
    if(uva) { image(imgon, 410, 100, 50, 50);}
    else  { image(imgoff, 410, 100, 50, 50);}
    tint(255, 0, 255);
    if(uvc) { image(imgon, 510, 100, 50, 50);}
    else { image(imgoff, 510, 100, 50, 50);}
    tint(255, 255, 255);
    image(seta, 510, 200, 50, 50);
    image(seta, 410, 200, 50, 50);
}    
  
public void mousePressed()
{
//NAS COORDENADAS MOUSEX E MOUSEY , AS ACOES SERAO DEFINIDAS DE ACORDO COM O CASO  
  println("Coordinates: " + mouseX + "," + mouseY);
  mouseAction();
}
/**
 * Each test is independent, so a single click runs every branch whose fixed pixel rectangle
 * contains it.
 */
public void mouseAction()
{
    if(mouseX > 330 && mouseX < 380 && mouseY > 220 && mouseY < 230)
    {
            
      xPos = 20;    
      background(240);  
      linhas();  
      println("limpar");  
    }
    if(mouseX > 470 && mouseX < 500 && mouseY > 240 && mouseY < 250)
      {
            
       xmin =0;
       xmax =3222;  
       println("reset");
      }    
    if(mouseX > 470 && mouseX < 500 && mouseY > 200 && mouseY < 210)
    {
      // Centres a 400-unit window on the latest reading.
      xmin = PApplet.parseInt(coord)-200;
      xmax = PApplet.parseInt(coord)+200;
       println("auto");
    }
     if(mouseX > 510 && mouseX < 560 && mouseY > 200 && mouseY < 225)
    {
        xmax = xmax +100;
        println(xmax);
    }
     // The guard keeps xmax at least 100 above xmin; with xmin 0 and xmax 200, one click gives 100
     // and a further click does nothing.
     if(mouseX > 510 && mouseX < 560 && mouseY > 225 && mouseY < 250 && xmax > (xmin+100))
    {
        xmax = xmax -100;
        println(xmax);
    }
     // The upper half of the left arrow raises xmin under the same 100-unit spacing rule; the
     // lower half lowers it with no limit.
     if(mouseX > 410 && mouseX < 460 && mouseY > 200 && mouseY < 225 && xmin < (xmax-100))
    {
        xmin = xmin +100;
        println(xmin);
    }
     if(mouseX > 410 && mouseX < 460 && mouseY > 225 && mouseY < 250)
    {
        xmin = xmin -100;
        println(xmin);
    }
    
    
 //ENVIA CODIGO TERMINADO EM 0 PARA DESLIGAR, EM 1 PARA LIGAR     
    if(mouseX > 10 && mouseX < 60 && mouseY > 100 && mouseY < 125)
    {
       println("square 11");
       myPort.write(11);
       if (!verm)  
       { 
       tint(255, 0, 0); 
       image(imgon, 10 , 100, 50, 50);
       verm = true;
       }
      
    }    
    if(mouseX > 10 && mouseX < 60 && mouseY > 125 && mouseY < 150)
    {
       println("square 10");
       myPort.write(10); 
       if (verm)  
       { 
       tint(255, 0, 0); 
       image(imgoff, 10 , 100, 50, 50);
       verm = false;
       }
   }
    if(mouseX > 110 && mouseX < 160 && mouseY > 100 && mouseY < 125)
    {
       println("square 21");
       myPort.write(21); 
       if (!amar)  
       { 
       tint(255, 255, 0); 
       image(imgon, 110 , 100, 50, 50);
       amar = true;
       }
    }    
    if(mouseX > 110 && mouseX < 160 && mouseY > 125 && mouseY < 150)
    {
       println("square 20");
       myPort.write(20); 
       if (amar)  
       { 
       tint(255, 255, 0); 
       image(imgoff, 110 , 100, 50, 50);
       amar = false;
       }
    }
    if(mouseX > 210 && mouseX < 260 && mouseY > 100 && mouseY < 125)
    {
       println("square 31");
       myPort.write(31); 
       if (!verde)  
       { 
       tint(0, 255, 0); 
       image(imgon, 210 , 100, 50, 50);
       verde = true;
       }
    }    
    if(mouseX > 210 && mouseX < 260 && mouseY > 125 && mouseY < 150)
    {
       println("square 30");
       myPort.write(30); 
       if (verde)  
       { 
       tint(0, 255, 0); 
       image(imgoff, 210 , 100, 50, 50);
       verde = false;
       }
    }
    if(mouseX > 310 && mouseX < 360 && mouseY > 100 && mouseY < 125)
    {
       println("square 41");
       myPort.write(41); 
       if (!azul)  
       { 
       tint(0, 0, 255); 
       image(imgon, 310 , 100, 50, 50);
       azul = true;
       }
    }    
    if(mouseX > 310 && mouseX < 360 && mouseY > 125 && mouseY < 150)
    {
       println("square 40");
       myPort.write(40); 
       if (azul)  
       { 
       tint(0, 0, 255); 
       image(imgoff, 310 , 100, 50, 50);
       azul = false;
       }
    }
    if(mouseX > 410 && mouseX < 460 && mouseY > 100 && mouseY < 125)
    {
       println("square 51");
       myPort.write(51); 
       if (!uva)  
       { 
       tint(255, 200, 255); 
       image(imgon, 410 , 100, 50, 50);
       uva = true;
       }
    }    
    if(mouseX > 410 && mouseX < 460 && mouseY > 125 && mouseY < 150)
    {
       println("square 50");  
       myPort.write(50); 
       if (uva)  
       { 
       tint(255, 200, 255); 
       image(imgoff, 410 , 100, 50, 50);
       uva = false;
       }
    }
    if(mouseX > 510 && mouseX < 560 && mouseY > 100 && mouseY < 125)
    {
       println("square 61");
       myPort.write(61); 
       if (!uvc)  
       { 
       tint(255, 0, 255); 
       image(imgon, 510, 100, 50, 50);
       // Marks the event as a label on the plot at the current trace position.
       text("UVC liga", xPos, 400);	
       uvc = true;
       }
    }    
    if(mouseX > 510 && mouseX < 560 && mouseY > 125 && mouseY < 150)
    {
       println("square 60");  
       myPort.write(60);  
       if (uvc)  
       { 
       uvc = false; 
       text("UVC desliga", xPos, 400);
       tint(255, 0, 255); 
       image(imgoff, 510, 100, 50, 50); 
       }
    }
}

/**
 * Runs once a newline has been buffered, as requested in setup; it only stores values and sets
 * dado, leaving all plotting to draw.
 */
public void serialEvent(Serial p) {
  //LER A LINHA RECEBIDA
  String inString = p.readStringUntil('\n');
 
  //SE EXISTE DADO TRATA OS VALORES
  if (inString != null) {
    // REMOVER ESPACOS E QUEBRAS DE LINHA
    inString = trim(inString);                
    coord = PApplet.parseFloat(inString);
    //converter valor da escala xmin..xmax para um valor de 0 ate 280
    inByte = map(coord, xmin, xmax, 0, 280);
    dado = true;
  } 
}

  static public void main(String[] passedArgs) {
    // The sketch class name comes first so PApplet.main launches this sketch, with any
    // command-line values passed after it.
    String[] appletArgs = new String[] { "fotoduino_grafico_1_1" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
